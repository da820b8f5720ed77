/*
 * Describes a BROWSE test case for CaseBaseCreator. getCaseFileJsonBean returns a new descriptor
 * with capacity ID 02001 and case ID 00000000. getParamJson returns the string the last setter
 * built, or "" if no setter has run.
 */
package com.chinamobile.ots.engine.auto.casefilecreator;

public class BrowseCaseCreator extends CaseBaseCreator {
	

	private String paramJsonStr = "";

	@Override
	public String getParamJson() {
		return paramJsonStr;
	}

	@Override
	public CaseJsonDescriptor getCaseFileJsonBean() {
		CaseJsonDescriptor bean = new CaseJsonDescriptor();
		bean.setCapacityID("02001");
		bean.setCapacityName("BROWSE");
		bean.setCaseID("00000000");
		bean.setCaseName("BROWSE测试");
		return bean;
	}

	/**
	 * Needs at least one site. The sites are joined with commas and the trailing comma is cut, so
	 * "a","b" gives "a,b". An empty list makes substring(0, -1) throw.
	 */
	public void setBrowseParamJsonStrWithUrl(int runtime, String... website) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < website.length; i++) {
			sb.append(website[i] + ",");
		}

		String addr = sb.toString();
		addr = addr.substring(0, addr.length() - 1);

        paramJsonStr = "{\"taskitemid\":\"02001\",\"taskitemname\":\"BROWSE\","
                + "\"taskitempara\": {\"addrtype\":\"0\",\"linkname\":\""
                + addr
                + "\",\"runtime\":\""
                + runtime + "\"}}";
	}

	/**
	 * 参数准备，生成用例参数json
	 * 
	 * @param address
	 *            网址
	 * @param runtime
	 *            runtime参数值
	 */
	public void setParamJsonStr(String[] address,  String runtime) {
		// Builds the same JSON as the varargs setter, but runtime arrives as a string and is
		// placed between quotes as given.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < address.length; i++) {
			sb.append(address[i] + ",");
		}

		String addr = sb.toString();
		addr = addr.substring(0, addr.length() - 1);

        paramJsonStr = "{\"taskitemid\":\"02001\",\"taskitemname\":\"BROWSE\","
                + "\"taskitempara\": {\"addrtype\":\"0\",\"linkname\":\""
                + addr
                + "\",\"runtime\":\""
                + runtime + "\"}}";
	}

}
