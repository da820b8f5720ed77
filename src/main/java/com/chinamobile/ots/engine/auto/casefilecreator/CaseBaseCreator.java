/*
 * Turns a subclass's descriptor and parameter JSON into a test case, either as two files zipped
 * from a temp folder or as an in-memory CaseJsonBean. Both public paths call init first. init
 * fetches a new descriptor from getCaseFileJsonBean, fills in a missing case ID and derives the
 * temp folder. createCaseJsonString then reads that same descriptor field, so init must run before
 * it.
 */
package com.chinamobile.ots.engine.auto.casefilecreator;

import android.text.TextUtils;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.engine.auto.model.CaseJsonBean;
import com.chinamobile.ots.util.common.DateFormater;
import com.chinamobile.ots.util.common.FileUtils;
import com.chinamobile.ots.util.common.ZipUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 测试用例基类 <br>
 */
public abstract class CaseBaseCreator {
	/**
	 * Replaced by every init call, and read by both the JSON builder and the second file name in
	 * createCaseJsonFile.
	 */
	private CaseJsonDescriptor caseJsonDescriptor;
	/**
	 * Stays "" until init sees a non-null descriptor.
	 */
	private String tempFolder = "";

	/**
	 * Writes case.json and Case<CAPACITYNAME>.json into the temp folder, then zips that folder, so
	 * both writes must finish before zipping. getCaseFileJsonBean must not return null here,
	 * because the second file name reads the descriptor.
	 */
	public String createCaseJsonFile() throws Exception {
		init();
		String casejson = createCaseJsonString();
		FileUtils.WriteFile(tempFolder, "case.json", casejson, false);
		String caseParamJson = getParamJson();
		FileUtils.WriteFile(tempFolder,
				"Case" + caseJsonDescriptor.getCapacityName().toUpperCase() + ".json", caseParamJson, false);
		return zipCaseFile();
	}

	/**
	 * Writes nothing to disk, so the temp folder derived in init goes unused on this path.
	 */
	public CaseJsonBean createCaseJson() throws Exception {
		init();
		String caseJson = createCaseJsonString();
		String caseParamJson = getParamJson();
		CaseJsonBean caseJsonBean = new CaseJsonBean();
		caseJsonBean.setCaseJson(caseJson);
		caseJsonBean.setCaseParamJson(caseParamJson);
		return caseJsonBean;
	}

	private void init() {
		caseJsonDescriptor = getCaseFileJsonBean();
		// With no descriptor, tempFolder keeps its earlier value and createCaseJsonString later
		// returns "".
		if (caseJsonDescriptor == null) {
			return;
		}
		if (TextUtils.isEmpty(caseJsonDescriptor.getCaseID())) {
			// A blank case ID becomes the last five digits of the current millisecond time, so a
			// time ending in 98765 gives "98765".
			String strLong = System.currentTimeMillis() + "";
			String caseID = strLong.substring(strLong.length() - 5, strLong.length());
			caseJsonDescriptor.setCaseID(caseID);
		}

		// With capacity 02001 and case 00000000, the folder is the case execute directory plus
		// OSQ.V1.0-02001.00000000.
		tempFolder = OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_EXECUTE_DIR_LOCAL) + File.separator + "OSQ.V1.0-"
				+ caseJsonDescriptor.getCapacityID() + "." + caseJsonDescriptor.getCaseID();
	}

	private String createCaseJsonString() throws JSONException {
		if (caseJsonDescriptor == null) {
			return "";
		}

		if (TextUtils.isEmpty(caseJsonDescriptor.getCaseID())) {
			String strLong = System.currentTimeMillis() + "";
			String caseID = strLong.substring(strLong.length() - 5, strLong.length());
			caseJsonDescriptor.setCaseID(caseID);
		}

		JSONObject casejsonObj = new JSONObject();
		// baseStandardNum is "capacity.case", such as "02001.00000000". caseNumber adds the
		// OSQ.V1.0- prefix, which matches the temp folder name.
		casejsonObj.put("baseStandardNum",
				caseJsonDescriptor.getCapacityID() + "." + caseJsonDescriptor.getCaseID());
		casejsonObj.put("caseNumber",
				"OSQ.V1.0-" + caseJsonDescriptor.getCapacityID() + "." + caseJsonDescriptor.getCaseID());
		casejsonObj.put("childFileName", caseJsonDescriptor.getCaseName());
		casejsonObj.put("cid", caseJsonDescriptor.getCaseID());
		casejsonObj.put("config", "");
		casejsonObj.put("configflag", true);
		casejsonObj.put("createtime", DateFormater.format11(System.currentTimeMillis()));
		casejsonObj.put("id", "");
		casejsonObj.put("remark", "");
		// taskitemname is the capacity name upper-cased, while testDomain keeps the name as given.
		casejsonObj.put("taskitemname", caseJsonDescriptor.getCapacityName().toUpperCase());
		casejsonObj.put("testDomain", caseJsonDescriptor.getCapacityName());
		casejsonObj.put("version", "1.0");
		return casejsonObj.toString();
	}

	private String zipCaseFile() throws IOException {

		String caseFolder = OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_EXECUTE_DIR_LOCAL) + File.separator;
		// Zips the temp folder into the case execute directory and returns whatever ZipUtil gives
		// back.
		return ZipUtil.doZipFolder(tempFolder, caseFolder, false);
	}

	// 需要子类实现
	public abstract String getParamJson();

	public abstract CaseJsonDescriptor getCaseFileJsonBean();

}
