/*
 * Holds one shared manager, created with the first Context passed in, that starts and stops the
 * MOS polling thread and reads stored MOS results back from Mos_Database.
 */
package com.chinamobile.ots.saga.moscheck;

import android.content.Context;
import android.database.Cursor;

import com.chinamobile.ots.saga.moscheck.db.Mos_Database;
import com.chinamobile.ots.util.common.DeviceInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class MosCheckManager {

	private static MosCheckManager instance = null;

	private Context context = null;

	public static synchronized MosCheckManager getInstance(Context context) {
		if (instance == null) {
			instance = new MosCheckManager(context);
		}
		return instance;
	}
	private MosCheckManagerThread myFS;
	private Cursor mCursor;

	private MosCheckManager(Context context) {
		this.context = context;
	}
	
	/*
	 * 功能：启动MosCheck查询
	 * 参数：appID  用户的AppId
	 */
	public void startMosCheckThread(String appID,IMosCheckLoopListener listerner){
		// Each call starts a new thread and replaces myFS, so stopMosCheckThread reaches only the
		// most recently started one.
		myFS = new MosCheckManagerThread(context,DeviceInfoUtil.getIMEI(context),appID,listerner);
		myFS.start();
	}

	/*
	 * 功能：停止MosCheck说获取
	 */
	public void stopMosCheckThread(){
		if(myFS!=null){
			myFS.stopThread();
		}
	}

	/*
	 * 功能：获取MosBean列表
	 * tag tag标记
	 */
	public  List<MosBean> getMos(String[] tag){
		// Returns at most one bean per tag, reading column 0 as time, 1 as tag and 2 as score. The
		// cursor is walked to the end, so only the last row's values are kept, and tags with no
		// rows add nothing.
		List<MosBean> list = new ArrayList<MosBean>();
		MosBean mosBean = null;
		for(int i = 0; i< tag.length;i++){
			mCursor = Mos_Database.getInstance(context).selectmos(tag[i]);
			if(mCursor != null && mCursor.getCount() != 0){
				while(mCursor.moveToNext()){
					
					mosBean = new MosBean();
					mosBean.setMosScore(mCursor.getString(2));
					mosBean.setMosTag(mCursor.getString(1));
					mosBean.setMosTime(mCursor.getString(0));
				}
				list.add(mosBean);
			}
			if(mCursor != null){
				mCursor.close();
				mCursor = null;
			}
		}
		return list;
	}
	
	public void updateMos(String mosscore, String tag){
		Mos_Database.getInstance(context).updatemosstatus(mosscore, tag);
	}
}
