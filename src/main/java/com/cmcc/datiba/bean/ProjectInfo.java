/*
 * Carries one project as the server lists it, with every field kept as text exactly as received.
 * parseJson copies each field from the JSON key of the same name. A missing key gives an empty
 * string, except Maxcnt and Pr_AnswerCount, which fall back to "0". The class is Serializable with
 * a fixed serialVersionUID, so an instance can be written and read back with Java serialization.
 */
package com.cmcc.datiba.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 问卷项目信息, as the server lists it.
 */
public class ProjectInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String Pr_Code = "";
	private String Pr_Name = "";
	private String Pr_EndTime = "";
	private String Pr_BeginWords = "";
	private String Ischongfudati = "";
	private String Maxcnt = "0";
	private String Pr_AnswerCount = "0";
	private String InspireWith = "";
	private String InspireContent = "";

	public void parseJson(JSONObject json) {
		Pr_Code = json.optString("Pr_Code");
		Pr_Name = json.optString("Pr_Name");
		Pr_EndTime = json.optString("Pr_EndTime");
		Pr_BeginWords = json.optString("Pr_BeginWords");
		Ischongfudati = json.optString("Ischongfudati");
		Maxcnt = json.optString("Maxcnt", "0");
		Pr_AnswerCount = json.optString("Pr_AnswerCount", "0");
		InspireWith = json.optString("InspireWith");
		InspireContent = json.optString("InspireContent");
	}

	public String getPr_Code() {
		return Pr_Code;
	}

	public String getPr_Name() {
		return Pr_Name;
	}

	public String getPr_EndTime() {
		return Pr_EndTime;
	}

	public String getPr_BeginWords() {
		return Pr_BeginWords;
	}

	public String getIschongfudati() {
		return Ischongfudati;
	}

	public String getMaxcnt() {
		return Maxcnt;
	}

	public String getPr_AnswerCount() {
		return Pr_AnswerCount;
	}

	public String getInspireWith() {
		return InspireWith;
	}

	public String getInspireContent() {
		return InspireContent;
	}
}
