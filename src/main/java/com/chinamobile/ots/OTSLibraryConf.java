/*
 * Holds process-wide switches and fixed identifiers: three public, non-final static flags that
 * start off, and two inner classes of string constants, one holding empty project codes and one
 * holding app package ids.
 */
package com.chinamobile.ots;

public class OTSLibraryConf {
	public static boolean isRecordDB = false;
	public static boolean isCheckLicense = false;
	public static boolean isUploadReportAnyNetwork = false;

	public class APPConfig {
		public static final String LTEONLINE_PROJECT_CODE = "";
		public static final String DATIBA_PROJECT_CODE = "";
		public static final String XIAOXUNTONG_PROJECT_CODE = "";

	}

	public class APPIDList{
		public static final String LTEONLINE_APPID = "zz.dela.cmcc.traffic";
		public static final String DATIBA_APPID = "com.example.datiba.servey";
		public static final String XIAOXUNTONG_APPID = "net.zdsoft.szxy.android";
	}


}
