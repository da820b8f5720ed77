/*
 * Binds a list of ProjectInfo items to task list rows, filling each row's name, end time and
 * reward text, and colouring a reward view by amount. The adapter holds the caller's list itself
 * rather than a copy. setProjectInfoList swaps that reference and clearData empties the list in
 * place, and both then call notifyDataSetChanged to redraw. getView reuses recycled rows through a
 * ViewHolder stored as the view tag, and setRewardLevel maps the reward text to one of three
 * background drawables.
 */
package com.cmcc.datiba.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cmcc.datiba.activity.DaTiBaApplication;
import com.cmcc.datiba.bean.ProjectInfo;
import com.cmcc.framework.log.LogTracer;
import com.example.datiba.servey.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务列表项的适配器
 */
public class QuestionnaireListAdapter extends BaseAdapter {
	/**
	 * Backing list, shared with whoever passed it in; getCount and getItem read it directly, so it
	 * must not be null.
	 */
	protected List<ProjectInfo> mProjectList;
	protected Context mContext;

	/** 数据激励信息显示标识 */
	private static final String DISPLAY_REWARD = "2";

	public QuestionnaireListAdapter(Context context, List<ProjectInfo> projectInfoList) {
		this.mContext = context;
		this.mProjectList = projectInfoList;
	}

	/**
	 * Starts with an empty ArrayList so getCount returns 0 and clearData works before any data is
	 * set.
	 */
	public QuestionnaireListAdapter(Context context) {
		this(context, new ArrayList<ProjectInfo>());
	}

	/**
	 * Replaces the reference without copying; later changes to the caller's list show up after the
	 * next notifyDataSetChanged.
	 */
	public void setProjectInfoList(List<ProjectInfo> projectInfoList) {
		this.mProjectList = projectInfoList;
		this.notifyDataSetChanged();
	}

	/**
	 * Clears the shared list itself, so the list held by the caller is emptied too.
	 */
	public void clearData() {
		this.mProjectList.clear();
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mProjectList.size();
	}

	@Override
	public ProjectInfo getItem(int position) {
		return mProjectList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// On first use of a row, the layout is inflated once and its child views are cached in the
		// tag, so recycled rows skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_view_item_questionnaire, null);
			holder.txProjectName = (TextView) convertView.findViewById(R.id.text_view_project_name);
			holder.txProjectEndTime = (TextView) convertView.findViewById(R.id.text_view_project_end_time);
			holder.txProjectReward = (TextView) convertView.findViewById(R.id.text_view_project_reward);
			holder.pbSampleCountLeft = (ProgressBar) convertView.findViewById(R.id.progressBar_sample_count_left);
			holder.vRewardLevel = convertView.findViewById(R.id.linearLayout_reward_level);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// When the stored "hastask" value is 100, the name, end time and reward are blanked, and
		// the reward takes the low-tier background, so a recycled row shows nothing of another.
		if (DaTiBaApplication.preference.getInt("hastask",0) == 100) {
			holder.txProjectEndTime.setText("");
			holder.txProjectName.setText("");
			holder.txProjectReward.setText("");
			setRewardLevel(holder.vRewardLevel, "0");
		} else {
			ProjectInfo bean = mProjectList.get(position);
			holder.txProjectName.setText(bean.getPr_Name());
			// A blank end time or the literal text "null" falls back to the no-end-time label;
			// otherwise the label prefix is joined to the raw value.
			if (!TextUtils.isEmpty(bean.getPr_EndTime()) && !bean.getPr_EndTime().equals("null")) {
				String endTime = mContext.getString(R.string.end_time) + bean.getPr_EndTime();
				holder.txProjectEndTime.setText(endTime);
			} else {
				holder.txProjectEndTime.setText(R.string.label_no_end_time);
			}
			// Reward text is shown only when the incentive flag equals "2". Any other value,
			// including null, shows "0" with the low-tier background, so a recycled row never
			// keeps an older row's colour.
			if (DISPLAY_REWARD.equals(bean.getInspireWith())) {
				String reward = bean.getInspireContent();
				holder.txProjectReward.setText(reward);
				// 设置不同奖励等级对应的颜色
				setRewardLevel(holder.vRewardLevel, reward);
			} else {
				holder.txProjectReward.setText("0");
				setRewardLevel(holder.vRewardLevel, "0");
			}
		}
		return convertView;
	}

	class ViewHolder {
		ProgressBar pbSampleCountLeft;
		TextView txProjectName;
		TextView txProjectEndTime;
		TextView txProjectReward;
		View vRewardLevel;
	}

	/**
	 * 达到设置不同等级的奖励
	 * 
	 * @param view View
	 * @param value String
	 */
	@SuppressWarnings("deprecation")
	protected void setRewardLevel(View view, String value) {
		// Tiers by parsed value: 0 to 499 is low, 500 to 1000 is middle and above 1000 is high.
		// For example, "750" and "1000" both pick middle and "1001" picks high. A negative number
		// matches no branch and a non-numeric string throws into the catch; in both cases the view
		// keeps whatever background it had.
		try {
			int reward = Integer.parseInt(value);
			if (reward >= 0 && reward < 500) {
				Drawable drawable = mContext.getResources().getDrawable(R.drawable.reward_bg_low);
				// setBackground exists from API 16; older devices set the same drawable by
				// resource id.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					view.setBackground(drawable);
				} else {
					view.setBackgroundResource(R.drawable.reward_bg_low);
				}
			} else if (reward >= 500 && reward <= 1000) {
				Drawable drawable = mContext.getResources().getDrawable(R.drawable.reward_bg_middle);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					view.setBackground(drawable);
				} else {
					view.setBackgroundResource(R.drawable.reward_bg_middle);
				}
			} else if (reward > 1000) {
				Drawable drawable = mContext.getResources().getDrawable(R.drawable.reward_bg_high);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					view.setBackground(drawable);
				} else {
					view.setBackgroundResource(R.drawable.reward_bg_high);
				}
			}
		} catch (Exception e) {
			LogTracer.printException(e);
		}
	}
}
