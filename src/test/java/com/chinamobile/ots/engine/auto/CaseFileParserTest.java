/*
 * Calls CaseFileParser directly, without running a case. It checks that JSON keys match regardless
 * of letter case, that a mistyped or unparsable input yields an empty item, and that paths built
 * from case fields may not leave their folders. parseCaseFile sets the folder that later
 * parseCaseJson calls build paths in, so the path test runs it first. The parser is built around a
 * fresh AutoEngineManager on the Robolectric application.
 */
package com.chinamobile.ots.engine.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.engine.auto.executor.CaseFileParser;
import com.chinamobile.ots.engine.auto.model.CaseItem;
import com.chinamobile.ots.engine.auto.model.CaseJsonBean;
import com.chinamobile.ots.util.common.FileUtils;
import com.chinamobile.ots.util.common.ZipUtil;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CaseFileParserTest {
	private final CaseFileParser parser = new CaseFileParser(RuntimeEnvironment.getApplication(),
			new AutoEngineManager(RuntimeEnvironment.getApplication()));

	/**
	 * Writes case.json into a cache subfolder named after the case and zips that folder into the
	 * cache folder, returning the zip that doZipFolder produced.
	 */
	private File caseZip(String name, String caseJson) throws Exception {
		String dir = RuntimeEnvironment.getApplication().getCacheDir() + "/" + name;
		FileUtils.WriteFile(dir, "case.json", caseJson, false);
		return new File(ZipUtil.doZipFolder(dir, RuntimeEnvironment.getApplication().getCacheDir().getPath(), false));
	}

	@Test
	public void keysMatchInAnyCaseAndAWrongTypeLeavesTheItemEmpty() {
		// Upper-case and mixed-case keys fill the same getters as lower-case ones, and configflag
		// comes back as a Boolean.
		CaseItem item = parser.parseCaseJson("{\"BASESTANDARDNUM\":\"04002.1\",\"ChildFileName\":\"p\",\"taskItemName\":\"PING\",\"configflag\":true}");
		assertEquals(Arrays.asList("04002.1", "p", "PING", true),
				Arrays.asList(item.getBaseStandardNum(), item.getChildFileName(), item.getTaskitemname(), item.isConfigflag()));

		// A value of a type the parser does not accept (version given as a number) leaves even the
		// well-typed taskitemname unset.
		CaseItem wrong = parser.parseCaseJson("{\"baseStandardNum\":\"04002.1\",\"taskitemname\":\"PING\",\"version\":1.0}");
		assertNull(wrong.getTaskitemname());
		// Input that is not JSON yields an item with null fields instead of an exception.
		assertNull(parser.parseCaseJson("not json").getBaseStandardNum());
	}

	@Test
	public void pathsThatLeaveTheirFoldersAreRefused() throws Exception {
		// Parsing this zip makes OSQ.V1.0-04002.1 under OTS_CASE_EXECUTE_DIR_LOCAL the folder in
		// which the following case-parameter paths are built.
		parser.parseCaseFile(caseZip("OSQ.V1.0-04002.1", "{}"));
		CaseItem escaping = parser.parseCaseJson("{\"taskitemname\":\"/../../x\"}");
		// A name that climbs out of the case folder gives an empty path rather than a path outside
		// it.
		assertEquals("", escaping.getCaseParamPath());
		CaseItem inside = parser.parseCaseJson("{\"taskitemname\":\"PING\"}");
		// For example, taskitemname PING gives Case + PING + .json inside the case folder.
		assertEquals(OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_EXECUTE_DIR_LOCAL) + "/OSQ.V1.0-04002.1/CasePING.json",
				inside.getCaseParamPath());

		CaseJsonBean outsideReports = new CaseJsonBean();
		outsideReports.setCaseJson("{\"baseStandardNum\":\"04002.1\",\"childFileName\":\"../..\",\"taskitemname\":\"PING\"}");
		// A childFileName of ../.. would place reports outside their folder, so no item is
		// returned at all.
		assertTrue(parser.parseCaseJsonObject(outsideReports, 0, 1, "zh", "").isEmpty());
		CaseJsonBean wrongType = new CaseJsonBean();
		wrongType.setCaseJson("{\"baseStandardNum\":\"04002.1\",\"childFileName\":\"p\",\"taskitemname\":\"PING\",\"configflag\":\"true\"}");
		// configflag as the string "true" is refused; the same bean with a real boolean on the
		// next call yields exactly one item.
		assertTrue(parser.parseCaseJsonObject(wrongType, 0, 1, "zh", "").isEmpty());
		wrongType.setCaseJson("{\"baseStandardNum\":\"04002.1\",\"childFileName\":\"p\",\"taskitemname\":\"PING\",\"configflag\":true}");
		assertEquals(1, parser.parseCaseJsonObject(wrongType, 0, 1, "zh", "").size());
	}
}
