/*
 * Describes a SPEEDTEST case (capacity 01001, case ID 00000000) for CaseBaseCreator. It holds the
 * case's parameter JSON, which stays "" until one of the two setters runs.
 */
package com.chinamobile.ots.engine.auto.casefilecreator;

/**
 * Description: 测速Case相关创建类 <br>
 */
public class SpeedtestCaseCreator extends CaseBaseCreator {

	private String paramJsonStr = "";

	/**
	 * Quick variant with packettype 3, an empty packetsize and timeduration fixed at 30.
	 * serveraddress and servername both take serverAddress, and serverid is always "1".
	 */
	public void setSpeedTestParamJsonStrWithServer(String serverAddress, String protocol, int downLinkThreadNum,
			int upLinkThreadNum) {
		paramJsonStr = "{\"taskitemfile\":\"\",\"taskitemid\":\"01001\",\"taskitemname\":\"SPEEDTEST\","
				+ "\"taskitempara\": {\"downlinknum\":\"" + downLinkThreadNum + "\",\"packetsize\":\"\","
				+ "\"packettype\":\"3\",\"protocol\":\"" + protocol + "\",\"serveraddress\":\"" + serverAddress + "\","
				+ "\"serverid\":\"1\",\"servername\":\"" + serverAddress + "\",\"timeduration\":\"" + "30"
				+ "\",\"uplinknum\":\"" + upLinkThreadNum + "\"}}";
	}

	@Override
	public String getParamJson() {
		return paramJsonStr;
	}

	/**
	 * Returns a new descriptor on each call, so init in the base class never shares one descriptor
	 * between cases.
	 */
	@Override
	public CaseJsonDescriptor getCaseFileJsonBean() {
		CaseJsonDescriptor bean = new CaseJsonDescriptor();
		bean.setCapacityID("01001");
		bean.setCapacityName("SPEEDTEST");
		bean.setCaseID("00000000");
		bean.setCaseName("SPEEDTEST测试");
		return bean;
	}

	/**
	 * 参数准备，生成用例参数json
	 * 
	 * @param serverAddress
	 *            服务器地址
	 * @param protocol
	 *            协议类型
	 * @param downLinkThreadNum
	 *            下载线程数
	 * @param upLinkThreadNum
	 *            上传线程数
	 * @param packetsize
	 *            包大小
	 * @param timeDuration
	 *            测速时间
	 */
	public void setParamJsonStr(String serverAddress, String protocol, int downLinkThreadNum, int upLinkThreadNum,
			String packetsize, int timeDuration) {
		// Full variant with packettype 0, where packetsize and timeduration come from the caller.
		// The int values are written inside quotes, so 4 threads become "4".
		paramJsonStr = "{\"taskitemfile\":\"\",\"taskitemid\":\"01001\",\"taskitemname\":\"SPEEDTEST\","
				+ "\"taskitempara\": {\"downlinknum\":\"" + downLinkThreadNum + "\",\"packetsize\":\"" + packetsize
				+ "\",\"packettype\":\"0\","
				+ "\"protocol\":\"" + protocol + "\",\"serveraddress\":\"" + serverAddress + "\","
				+ "\"serverid\":\"1\",\"servername\":\"" + serverAddress + "\",\"timeduration\":\"" + timeDuration
				+ "\",\"uplinknum\":\"" + upLinkThreadNum + "\"}}";
	}

}
