/*
 * Reads a project list for both the all-projects and the recommended-projects calls, which pass
 * their own task type and action. Both use failure code 2.
 */
package com.cmcc.datiba.engine.task;

import com.cmcc.datiba.bean.ProjectInfo;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Gets a list of projects (all projects, or the recommended ones): the data is a JSON array of
 * projects and the payload an ArrayList of ProjectInfo.
 */
public class GetProjectListTask extends DTBActionTask {

	public GetProjectListTask(int taskType, String action, Map<String, String> formParam) {
		super(taskType, action, formParam, 2);
	}

	@Override
	protected Object parseData(String data) throws JSONException {
		// An empty array gives an empty list; any element that is not an object throws, and the
		// task fails with code 2.
		JSONArray array = new JSONArray(data);
		ArrayList<ProjectInfo> projects = new ArrayList<ProjectInfo>();
		for (int i = 0; i < array.length(); i++) {
			ProjectInfo project = new ProjectInfo();
			project.parseJson(array.getJSONObject(i));
			projects.add(project);
		}
		return projects;
	}
}
