/*
 * Lists the surveys the logged-in user has answered. Each refresh starts one engine task for the
 * user id and remembers the task id. The engine answers through the listener callbacks, which
 * either fill the adapter or show an error toast, and in both cases end the spinner. Only one task
 * runs at a time, because the remembered id is -1 exactly when no task is pending.
 */
package com.cmcc.datiba.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.cmcc.datiba.activity.DaTiBaApplication;
import com.cmcc.datiba.bean.RecordProjectInfo;
import com.cmcc.datiba.engine.DTBEngineListener;
import com.cmcc.datiba.engine.DTBTaskEngine;
import com.cmcc.datiba.engine.DTBTaskType;
import com.example.datiba.servey.R;
import com.example.datiba.tools.SystemInfo;

import java.util.List;

/**
 * 我参与的调查: the surveys that the logged-in user has taken part in.
 */
public class ParticipantFragment extends BaseListFragment implements DTBEngineListener {
	/**
	 * Holds one row per survey: its name, a line break, then the answer-time label followed by the
	 * time.
	 */
	private ArrayAdapter<String> mAdapter;
	/**
	 * -1 means no task is pending; any other value is the id that DTBTaskEngine returned.
	 */
	private int mGetAllTaskTaggedTaskId = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base call sets mPullToRefreshListView, which the adapter needs on the next lines.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		mPullToRefreshListView.setAdapter(mAdapter);
		return view;
	}

	@Override
	protected void startRefreshTask() {
		// A pull while a task is pending starts nothing, and the answer to the pending task still
		// ends the spinner.
		if (mGetAllTaskTaggedTaskId == -1) {
			mGetAllTaskTaggedTaskId = DTBTaskEngine.getInstance()
					.doGetAllTaskTaggedTask(DaTiBaApplication.getUserInfo().getUserId(), this);
		}
	}

	@Override
	public void onDTBEngineSucceed(int taskType, int succeedCode, Object extraData) {
		// Only this task type is handled; answers for any other type are ignored.
		if (taskType == DTBTaskType.GET_ALL_TASK_TAGEED_TASK) {
			// Reset first, so a pull made after this answer starts a new task.
			mGetAllTaskTaggedTaskId = -1;
			// The old rows are removed before the new ones are added, so a refresh replaces the
			// list rather than growing it; an empty result leaves an empty list.
			mAdapter.clear();
			for (RecordProjectInfo record : (List<RecordProjectInfo>) extraData) {
				mAdapter.add(record.getPrName() + "\n" + getString(R.string.label_answer_time) + record.getAnswerTime());
			}
			refreshFinished();
		}
	}

	@Override
	public void onDTBEngineError(int taskType, int errorCode, String errorMsg) {
		if (taskType == DTBTaskType.GET_ALL_TASK_TAGEED_TASK) {
			mGetAllTaskTaggedTaskId = -1;
			// The spinner ends before the toast on every error, whatever the code.
			refreshFinished();
			// the task reports 3 when the server asks for a new login
			if (errorCode == 3) {
				SystemInfo.Toast(getActivity(), R.string.not_login_or_login_again);
			} else if (!TextUtils.isEmpty(errorMsg)) {
				SystemInfo.Toast(getActivity(), errorMsg);
			} else {
				// Used when the code is not 3 and no message came with the error.
				SystemInfo.Toast(getActivity(), R.string.server_busy);
			}
		}
	}

	@Override
	public void onDTBEngineInProgress(int taskType, Object extraData) {
	}
}
