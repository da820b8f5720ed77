/*
 * Holds the constants shared by the proxy service and its third-party clients: the action string,
 * int codes for requests, results and progress callbacks, and String keys for the values that
 * travel with them. Codes and keys are grouped by feature, and each group draws its numbers from
 * one block, such as 3xx for case sync. Most keys hold digit strings. An int and a String never
 * compare equal in Java, so a key such as "563" does not collide with the code 563. ProxyManager
 * switches on three of the service test type values to pick a report folder and test case id.
 */
package com.chinamobile.ots.proxy;

/**
 * 用于封装OTS的接口数据
 *
 */
public class ProxyValues {
	
	// 启动服务时使用
	public static final String action = "com.chinamobile.ProxyService";
	
	// 测试服务相关
	public static final int THIRD_PARTY_BIND = 101;//绑定时的标识符
	/**
	 * Bind and unbind are the only 1xx codes in this class.
	 */
	public static final int THIRD_PARTY_UNBIND = 102;//解绑时的标识符
	
	/**
	 * Unlike the later keys, these four use readable words as key text, and callers must use these
	 * exact strings.
	 */
	public static final String APPID_KEY = "appid"; // 应用id
	public static final String APPNAME_KEY = "appname"; // 应用名称
	public static final String APPVERSION_KEY = "appversion"; // 应用版本号
	public static final String APPLANGUAGE_KEY = "applanguage"; // 应用的语言方式，中文，英文等
	
	// 开启服务  仅服务测试使用
	public static final int THIRD_PARTY_START_OTSSERVICE = 201;//开启ots服务的代理服务标志
	/**
	 * Still holds 202, so the value stays taken in the 20x block; any use of the constant gives a
	 * deprecation warning at compile time.
	 */
	@Deprecated
	public static final int THIRD_PARTY_START_OTSSERVICE_RES = 202;//开启ots返回值标志
	public static final int THIRD_PARTY_STOP_OTSSERVICE = 203;//关闭ots服务的代理服务标志
	
	//同步得到的用例
	public static final int THIRD_PARTY_SYNCCASE = 301;//同步用例的请求标志
	/**
	 * The sync request 301 and result 302 come before callback codes 312 to 315, while the keys
	 * take the digits 303 to 311 in between and skip "309".
	 */
	public static final int THIRD_PARTY_SYNCCASE_RES = 302;//同步用例的返回值标志
	public static final int THIRD_PARTY_SYNCCASE_ONSTART = 312;//开始同步
	public static final int THIRD_PARTY_SYNCCASE_ONPROGRESS = 313;//同步进度
	public static final int THIRD_PARTY_SYNCCASE_ONFINISH = 314;//完成同步
	public static final int THIRD_PARTY_SYNCCASE_ONFAIL = 315;//同步用例发生异常
	public static final String THIRD_PARTY_SYNCCASE_TOTALSIZE_KEY = "303"; // 总需要同步的用例
	public static final String THIRD_PARTY_SYNCCASE_SUCCESSLIST_KEY = "304"; // 已成功同步的用例列表
	public static final String THIRD_PARTY_SYNCCASE_RESULTINFO_KEY = "305"; // 错误信息
	public static final String THIRD_PARTY_SYNCCASE_CURRENT_INDEX_KEY = "306"; // 下载用例的当前序号
	public static final String THIRD_PARTY_SYNCCASE_CURRENT_NAME_KEY = "307"; // 下载用例的当前用例名称
	public static final String THIRD_PARTY_SYNCCASE_CURRENT_ID_KEY = "308"; // 下载用例的当前用例id
	public static final String THIRD_PARTY_SYNCCASE_CURRENT_SUCCESS_KEY = "311"; // 下载用例的状态，成功为true，失败为false
	/**
	 * Declared after "311" although its value is lower; declaration order has no effect, only the
	 * value matters.
	 */
	public static final String THIRD_PARTY_SYNCCASE_CURRENT_PATH_KEY = "310"; // 下载用例的路径信息
	
	//用例中设备信息
	public static final int THIRD_PARTY_DEVICEINFO = 401;//获取设备信息的请求标志
	public static final int THIRD_PARTY_DEVICEINFO_RES = 402;//获取设备信息的返回值标志
	/**
	 * The device info keys run from "403" to "414", with free memory "414" placed beside total
	 * memory "409" rather than in numeric order.
	 */
	public static final String THIRD_PARTY_DEVICEINFO_MRF_KEY = "403"; // 厂商，例如华为==MRF_HRIGIN
	public static final String THIRD_PARTY_DEVICEINFO_MODEL_KEY = "404"; // 机型Android_Model
	public static final String THIRD_PARTY_DEVICEINFO_OSVERSION_KEY = "405"; // 操作系统版本号Android_Build_VERSION
	public static final String THIRD_PARTY_DEVICEINFO_IMEI_KEY = "406"; // IMEI
	public static final String THIRD_PARTY_DEVICEINFO_CPU_KEY = "407";  // CPU信息
	public static final String THIRD_PARTY_DEVICEINFO_RESOLUTION_KEY = "408"; // 分辨率
	public static final String THIRD_PARTY_DEVICEINFO_MEMORY_KEY = "409"; // 内存大小
	public static final String THIRD_PARTY_DEVICEINFO_MEMORY_FREE_KEY = "414"; // 剩余内存大小
	public static final String THIRD_PARTY_DEVICEINFO_BATTERY_KEY = "410"; // 电池电量
	public static final String THIRD_PARTY_DEVICEINFO_BASEBANDVERION_KEY = "411"; // 基带版本
	public static final String THIRD_PARTY_DEVICEINFO_KERNELVERSION_KEY = "412"; // 内核版本
	public static final String THIRD_PARTY_DEVICEINFO_INTERNALVERSION_KEY = "413"; // 内部版本

	//能力开放-----测试用例
	//能力开放测试用例执行器
	public static final int THIRD_PARTY_CAPACITYINVOKE = 501;//执行测试服务
	/**
	 * Interrupt shares the 50x block with the invoke request 501 and its result 503.
	 */
	public static final int THIRD_PARTY_CAPACITYINVOKE_INTERRUPT = 502;//中断测试服务
	public static final int THIRD_PARTY_CAPACITYINVOKE_RES = 503;//返回执行结果
	public static final int THIRD_PARTY_CAPACITYINVOKE_ONEXECUTIONSINGLECASEPRESTART_RES = 504;//用例即将开始
	public static final int THIRD_PARTY_CAPACITYINVOKE_ONEXECUTIONSINGLECASEPROGRESS_RES = 505;//用例执行进度
	public static final int THIRD_PARTY_CAPACITYINVOKE_ONEXECUTIONSINGLECASEFINISH_RES = 506;//用例执行完成
	/**
	 * Keys "507" to "509" pair with codes 504 to 506 in the same order, so each key's digits are
	 * its code plus three.
	 */
	public static final String THIRD_PARTY_CAPACITYINVOKE_EXECUTTION_ONSINGLECASEPRESTART_KEY = "507";//用例即将开始
	public static final String THIRD_PARTY_CAPACITYINVOKE_EXECUTTION_ONSINGLECASEPROGRESS_KEY = "508";//用例执行进度
	public static final String THIRD_PARTY_CAPACITYINVOKE_EXECUTTION_ONSINGLECASEFINISH_KEY = "509";//用例执行完成
	public static final String THIRD_PARTY_CAPACITYINVOKE_CASEPATH_KEY = "510";//测试用例文件路径
	public static final String THIRD_PARTY_CAPACITYINVOKE_UITITLE_KEY = "511";//测试用例页显示标题	
	//开始和结束+中断
	public static final int THIRD_PARTY_CAPACITYINVOKE_ONEXECUTIONCASESTART_RES = 564;//为单个测试用例集开始执行
	/**
	 * The case set codes run from 563 to 566 but are declared out of order: start 564, progress
	 * 563, interrupt 565, finish 566.
	 */
	public static final int THIRD_PARTY_CAPACITYINVOKE_ONEXECUTIONCASEPROGRESS_RES = 563;//为测试用例开始执行标志，机型器放开接口
	public static final String THIRD_PARTY_CAPACITYINVOKE_EXECUTTION_ONCASESTART_KEY = "563";//为单个测试用例集开始执行
	public static final int THIRD_PARTY_CAPACITYINVOKE_ONEXECUTIONCASEFINISH_RES = 566;//为单个测试用例集执行完成
	public static final int THIRD_PARTY_CAPACITYINVOKE_ONEXECUTIONCASEINTERRUPT_RES = 565;//为单个测试用例集被中断

	//浏览类型业务
	public static final int THIRD_PARTY_CAPACITY_BROWSE = 512;
	//可视化测试---网页视频测试
	public static final int THIRD_PARTY_CAPACITY_BROWSE_VISUALIZATION = 513;
	/**
	 * Its value selects between the web code 515 and the video code 516 below.
	 */
	public static final String THIRD_PARTY_CAPACITY_BROWSE_VISUALIZATION_TYPE = "514";//可视化测试的入口标志
	public static final int THIRD_PARTY_CAPACITY_BROWSE_VISUALIZATION_WEB = 515;//网页测试
	public static final int THIRD_PARTY_CAPACITY_BROWSE_VISUALIZATION_VIDEO = 516;//视频测试
	public static final String THIRD_PARTY_CAPACITY_BROWSE_VISUALIZATION_WEBSITE_KEY = "517";//用于表示网页测试的网址或者是视频测试的路径
	public static final int THIRD_PARTY_CAPACITY_BROWSE_VISUALIZATION_RES = 518;//可视化测试的返回
	//可视化测试的回调值
		public static final int THIRD_PARTY_CAPACITY_BROWSE_VISUALIZATION_ONDETAILPROGRESS_RES = 519;//可视化测试的实时更新
		public static final int THIRD_PARTY_CAPACITY_BROWSE_VISUALIZATION_ONSUMMARYPROGRESS_RES = 520;//可视化测试的实时更新：中断
		public static final int THIRD_PARTY_CAPACITY_BROWSE_VISUALIZATION_ONFINISHS_RES = 521;//在测试完成并生成报告后，显示测试信息
		public static final String  THIRD_PARTY_CAPACITY_BROWSE_VISUALIZATION_ONDETAILPROGRESS_KEY = "522";//可视化测试的实时更新
		public static final String  THIRD_PARTY_CAPACITY_BROWSE_VISUALIZATION_ONSUMMARYPROGRESS_KEY = "523";//可视化测试的实时更新：中断
		public static final String  THIRD_PARTY_CAPACITY_BROWSE_VISUALIZATION_ONFINISHS_KEY = "524";//在测试完成并生成报告后，显示测试信息
	
	//服务测试=530
	public static final int THIRD_PARTY_CAPACITY_SERVICE_TEST = 530;//发起服务测试的代理服务标志
	/**
	 * The result code 534 follows the interrupt 531 and the keys "532" and "533", so this block's
	 * numbers are not in declaration order.
	 */
	public static final int THIRD_PARTY_CAPACITY_SERVICE_TEST_RES = 534;//服务测试的返回值标志
	public static final int THIRD_PARTY_CAPACITY_SERVICE_TEST_INTERRUPT = 531;//中断测试服务的代理服务标志
	
	public static final String THIRD_PARTY_CAPACITY_SERVICE_TEST_TYPE_KEY = "532"; // 服务测试的所选具体类型值
	public static final String THIRD_PARTY_CAPACITY_SERVICE_TEST_CASEPATH_KEY = "533"; // 测试用例整体文件路径，用该值来进行整体流程的测试
	/**
	 * Codes 535 to 537 pair with keys "538" to "540": detail 535 with "538", summary 536 with
	 * "539", finish 537 with "540", each key three above its code.
	 */
	public static final int THIRD_PARTY_CAPACITY_SERVICE_TEST_ONFINISHS_RES = 537; // 服务测试发生错误信息
	public static final int THIRD_PARTY_CAPACITY_SERVICE_TEST_ONDETAILPROGRESS_RES = 535;//服务测试实时更新
	public static final int THIRD_PARTY_CAPACITY_SERVICE_TEST_ONSUMMARYPROGRESS_RES = 536;//服务测试总结的信息
	/**
	 * The only int above 999 in this class, set apart from the 54x type values.
	 */
	public static final int THIRD_PARTY_CAPACITY_SERVICE_TEST_HE_COMIC = 2000;//漫画
	/**
	 * ProxyManager.createAdditionalReport treats this type as a third-party report under a folder
	 * named by appid, with test case id "02100".
	 */
	public static final int THIRD_PARTY_CAPACITY_SERVICE_TEST_HE_LX = 544;//流量消耗
	public static final int THIRD_PARTY_CAPACITY_SERVICE_TEST_HE_VIDEO = 542;//视频
	public static final int THIRD_PARTY_CAPACITY_SERVICE_TEST_HE_FETION = 543;//飞信
	/**
	 * ProxyManager also files this type as a third-party report per appid, with test case id
	 * "01001".
	 */
	public static final int THIRD_PARTY_CAPACITY_SERVICE_TEST_HE_SPEEDTEST = 571;//测速
	/**
	 * In ProxyManager this type selects the answer report folder and test case id "05004". With
	 * five appinfo entries it also writes a MOS database row.
	 */
	public static final int THIRD_PARTY_CAPACITY_CODE_ANSWER = 572;//接听(语音质量)
	//服务测试实时更新中的数据
	public static final String THIRD_PARTY_CAPACITY_SERVICE_TEST_DATA_KEY = "541"; // 服务测试的实时更新数据
	public static final String THIRD_PARTY_CAPACITY_SERVICE_TEST_ONFINISHS_KEY = "540"; // 服务测试发生错误信息
	public static final String THIRD_PARTY_CAPACITY_SERVICE_TEST_ONSUMMARYPROGRESS_KEY = "539"; // 服务测试总结的信息
	public static final String THIRD_PARTY_CAPACITY_SERVICE_TEST_ONDETAILPROGRESS_KEY = "538"; // 服务测试实时更新
	
	//能力开放附加报告=545
	public static final int THIRD_PARTY_CREATE_ADDITIONAL_REPORT = 545;//能力开放附加报告
	/**
	 * The 54x additional report block ends with result code 547 and its key "548".
	 */
	public static final int THIRD_PARTY_STOP_ADDITIONAL_REPORT = 546;//关闭能力开放附加报告
	public static final int THIRD_PARTY_ADDITIONAL_REPORT_RES = 547;
	public static final String THIRD_PARTY_ADDITIONAL_REPORT_RES_KEY = "548";

	//上传文件=549
	public static final int THIRD_PARTY_UPLOAD_REPORTS = 549;//上传文件标志
	
	//测试评估=550
	public static final int THIRD_PARTY_CHECK_MOS = 550;//测试评估
	/**
	 * The MOS result 551 is followed by start 555, stop 556 and the result codes 557 and 558,
	 * while the keys "552" to "554" sit between them.
	 */
	public static final int THIRD_PARTY_CHECK_MOS_RES = 551;//测试评估返回值
	public static final int THIRD_PARTY_CHECK_MOS_START = 555;//开始
	public static final int THIRD_PARTY_CHECK_MOS_STOP = 556;//停止
	public static final int THIRD_PARTY_CHECK_MOS_RES_ONCE = 557;//单个结果
	public static final int THIRD_PARTY_CHECK_MOS_RES_LOOP = 558;//若循环，则发送
	public static final String THIRD_PARTY_CHECK_MOS_TIME_RES_KEY = "552";//发送时间
	public static final String THIRD_PARTY_CHECK_MOS_TAG_RES_KEY = "553";//数据类型//数据“01”
	public static final String THIRD_PARTY_CHECK_MOS_VALUE_RES_KEY = "554";//数值
	
	//mav格式文件上传=559
	public static final int THIRD_PARTY_CHECK_MOSMAV_UPLOAD_STATE = 559;//mosmav文件上传标志
	/**
	 * Result code 560 comes with two keys, state "561" and path "562".
	 */
	public static final int THIRD_PARTY_CHECK_MOSMAV_UPLOAD_STATE_RES = 560;
	public static final String THIRD_PARTY_CHECK_MOSMAV_UPLOAD_STATE_RES_KEY = "561";
	public static final String THIRD_PARTY_CHECK_MOSMAV_UPLOAD_STATE_PATH_RES_KEY = "562";
	
	//快速注册客服平台=567
	public static final int THIRD_PARTY_REGISTER_CTP = 567;
	/**
	 * Codes 567 to 569 form this block, and their data key is "570".
	 */
	public static final int THIRD_PARTY_REGISTER_CTP_OBTAIN = 568;
	public static final int THIRD_PARTY_REGISTER_CTP_OBTAIN_RES = 569;
	public static final String THIRD_PARTY_REGISTER_CTP_OBTAIN_RES_KEY = "570";
	
	//定位信息=901
	public static final String THIRD_PARTY_LOCATION_KEY = "901"; // 定位信息，需要定义类，包含Latitude维度,Longitude经度,Altitude海拔高度,Accuracy精度
	//信号信息
	public static final String THIRD_PARTY_SINALINFO_GSMRSSI_KEY = "601"; // GSM信号强度
	/**
	 * Keys "601" to "604" name the same four readings the environment monitor task copies into its
	 * signal info: GSM RSSI, CDMA RSSI, LTE RSRP and LTE SINR.
	 */
	public static final String THIRD_PARTY_SINALINFO_CDMARSSI_KEY = "602"; // CDMA的DBM或者是TD、WCDMA的DBM信号强度
	public static final String THIRD_PARTY_SINALINFO_LTERSRP_KEY = "603"; // LTE的RSRP信号质量
	public static final String THIRD_PARTY_SINALINFO_LTESINR_KEY = "604"; // LTE的SINR信号质量
	
	//基站信息
	public static final String THIRD_PARTY_CELLINFO_CID_KEY = "701"; // 基站的cid信息
	/**
	 * Keys "701" to "706" match the six cell fields the monitor task sets: cid, lac, bid, pci, tac
	 * and ci.
	 */
	public static final String THIRD_PARTY_CELLINFO_LAC_KEY = "702"; // 基站的lac信息
	public static final String THIRD_PARTY_CELLINFO_BID_KEY = "703"; // 基站的bid信息
	public static final String THIRD_PARTY_CELLINFO_PCI_KEY = "704"; // 基站的pci信息
	public static final String THIRD_PARTY_CELLINFO_TAC_KEY = "705"; // 基站的tac信息
	public static final String THIRD_PARTY_CELLINFO_CI_KEY = "706"; // 基站的ci信息
	
	//网络可用性
	public static final String THIRD_PARTY_STANDBY_LTE_KEY = "801"; // 评估结果，fail、success.......
	/**
	 * The standby keys run from "801" to "804" for LTE, 3G, GSM and Wi-Fi, in that order.
	 */
	public static final String THIRD_PARTY_STANDBY_3G_KEY = "802"; // 同上，
	public static final String THIRD_PARTY_STANDBY_GSM_KEY = "803"; // 同上
	public static final String THIRD_PARTY_STANDBY_WIFI_KEY = "804"; // 同上

}
