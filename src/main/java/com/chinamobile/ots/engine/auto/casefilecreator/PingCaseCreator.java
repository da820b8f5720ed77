/*
 * Describes a PING test case (capacity 04002, case ID 00000000) for CaseBaseCreator and builds its
 * parameter JSON. One of the two setters must run before the case is created, because getParamJson
 * otherwise returns "".
 */
package com.chinamobile.ots.engine.auto.casefilecreator;

public class PingCaseCreator extends CaseBaseCreator {

	private String paramJsonStr = "";

	@Override
	public String getParamJson() {
		return paramJsonStr;
	}

	@Override
	public CaseJsonDescriptor getCaseFileJsonBean() {
		CaseJsonDescriptor bean = new CaseJsonDescriptor();
		bean.setCapacityID("04002");
		bean.setCapacityName("PING");
		bean.setCaseID("00000000");
		bean.setCaseName("PING测试");
		return bean;
	}

	/**
	 * Quick variant in which only the addresses and the repeat count vary. Packet size 64,
	 * interval 1, timeout 60 and ttl 32 are fixed in the string.
	 */
	public void setPingParamJsonStrWithAddr(int repeat,String... address) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < address.length; i++) {
			sb.append(address[i] + ",");
		}

		String addr = sb.toString();
		// Drops the trailing comma, so "a","b" becomes "a,b". With no addresses the string is
		// empty and substring(0, -1) throws, so at least one address is required.
		addr = addr.substring(0, addr.length() - 1);

        paramJsonStr = "{\"taskitemfile\":\"\",\"taskitemid\":\"04002\",\"taskitemname\":\"PING\","
                + "\"taskitempara\": {\"addr\":\""
                + addr
                + "\",\"addrtype\":\"0\",\"packetsize\":\"64\","
                + "\"pingExecutionMode\":\"Ping任务\",\"repeat\":\""
                + repeat
                + "\",\"taskinterval\":\"1\",\"timeout\":\"60\","
                + "\"ttl\":\"32\"}}";
	}

	/**
	 * 参数准备，生成用例参数json
	 * 
	 * @param address
	 *            网址
	 * @param packetsize
	 *            包大小
	 * @param repeat
	 *            PING重复次数
	 * @param taskinterval
	 *            PING包间隔
	 * @param timeout
	 *            PING超时时间
	 * @param ttl
	 *            PING包TTL
	 */
	public void setParamJsonStr(String[] address, String packetsize, String repeat, String taskinterval, String timeout, String ttl) {
		// Full variant in which every ping setting is a caller's string placed between quotes
		// unchanged. Numbers therefore end up as JSON strings such as "64".
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < address.length; i++) {
			sb.append(address[i] + ",");
		}

		String addr = sb.toString();
		addr = addr.substring(0, addr.length() - 1);

        paramJsonStr = "{\"taskitemfile\":\"\",\"taskitemid\":\"04002\",\"taskitemname\":\"PING\","
                + "\"taskitempara\": {\"addr\":\""
                + addr
                + "\",\"addrtype\":\"0\",\"packetsize\":\""
                + packetsize
                + "\",\"pingExecutionMode\":\"Ping任务\",\"repeat\":\""
                + repeat
                + "\",\"taskinterval\":\""
                + taskinterval
                + "\",\"timeout\":\""
                + timeout
                + "\",\"ttl\":\""
                + ttl
                + "\"}}";
	}
}
