/*
 * Feeds the home page list by keeping recommended projects, all projects, banners and a reward
 * balance, then merging the two project lists into the parent adapter's list. Every position is
 * shifted by HEADER_COUNT, so the parent only ever sees project indices. Setters that change
 * projects rebuild the merged list, and the others only redraw. Header rows are built afresh on
 * every getView, and all their tappable views share one click listener that forwards to
 * OnUserInfoClickListener.
 */
package com.cmcc.datiba.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcc.datiba.activity.DaTiBaApplication;
import com.cmcc.datiba.bean.BannerInfoBean;
import com.cmcc.datiba.bean.ProjectInfo;
import com.cmcc.datiba.bean.UserInfo;
import com.cmcc.datiba.utils.AppSettingManager;
import com.cmcc.datiba.utils.CommonUtils;
import com.example.datiba.servey.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页列表: three header rows (the banners, the user with the reward balance, sign-in and
 * invite), then the recommended projects, then all projects. Adapter row HEADER_COUNT + i is
 * project i.
 */
public class MainPageListAdapter extends QuestionnaireListAdapter {
	/**
	 * Row 2, the actions row, has no constant because getView reaches it through its default
	 * branch, so HEADER_COUNT must stay one past the last named header row.
	 */
	private static final int ROW_BANNER = 0;
	private static final int ROW_USER_INFO = 1;
	private static final int HEADER_COUNT = 3;

	/**
	 * Each method answers a tap on one header view, dispatched by view id in mHeaderClickListener.
	 */
	public interface OnUserInfoClickListener {
		void onUserNameClicked();

		void onRewardClicked();

		void onSignInClicked();

		void onInviteFriendClicked();
	}

	/**
	 * Changed in place: addProjectList appends to it and clearData empties it.
	 */
	private final List<ProjectInfo> mRecommendList = new ArrayList<ProjectInfo>();
	/**
	 * Replaced by a copy on each setAllProjectList, so the caller's list can change later without
	 * touching the adapter.
	 */
	private List<ProjectInfo> mAllProjectList = new ArrayList<ProjectInfo>();
	private List<BannerInfoBean> mBannerList = new ArrayList<BannerInfoBean>();
	/**
	 * Shown as "0" until setRewardBalance is called.
	 */
	private String mRewardBalance = "0";
	private OnUserInfoClickListener mOnUserInfoClickListener;

	/** Hands a tap on a header view on to the listener. */
	private final View.OnClickListener mHeaderClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// With no listener set, header taps are dropped.
			if (mOnUserInfoClickListener == null) {
				return;
			}
			switch (v.getId()) {
			case R.id.text_view_user_name:
				mOnUserInfoClickListener.onUserNameClicked();
				break;
			case R.id.text_view_reward_balance:
				mOnUserInfoClickListener.onRewardClicked();
				break;
			case R.id.btn_sign_in:
				mOnUserInfoClickListener.onSignInClicked();
				break;
			case R.id.btn_invite_friend:
				mOnUserInfoClickListener.onInviteFriendClicked();
				break;
			default:
				break;
			}
		}
	};

	public MainPageListAdapter(Context context) {
		super(context);
	}

	public void setOnUserInfoClickListener(OnUserInfoClickListener listener) {
		mOnUserInfoClickListener = listener;
	}

	/** Drops the recommended projects only; banners, balance and all projects stay. */
	@Override
	public void clearData() {
		mRecommendList.clear();
		// Rebuilds the merged list so the all-projects part stays after the cleared recommended
		// part.
		updateProjectList();
	}

	public void addProjectList(List<ProjectInfo> list) {
		// Appends, so successive calls accumulate until clearData.
		mRecommendList.addAll(list);
		updateProjectList();
	}

	public void setAllProjectList(List<ProjectInfo> list) {
		mAllProjectList = new ArrayList<ProjectInfo>(list);
		updateProjectList();
	}

	public void setBannerList(List<BannerInfoBean> list) {
		mBannerList = new ArrayList<BannerInfoBean>(list);
		notifyDataSetChanged();
	}

	public void setRewardBalance(String balance) {
		mRewardBalance = balance;
		notifyDataSetChanged();
	}

	/**
	 * Recommended projects come first, then all projects, with no duplicate removal, so a project
	 * in both lists shows twice; the merged copy goes to the parent's list.
	 */
	private void updateProjectList() {
		List<ProjectInfo> projects = new ArrayList<ProjectInfo>(mRecommendList);
		projects.addAll(mAllProjectList);
		setProjectInfoList(projects);
	}

	@Override
	public int getCount() {
		// For example, 2 recommended and 5 other projects give 3 + 7 = 10 rows.
		return HEADER_COUNT + super.getCount();
	}

	/** A project for project rows, null for the header rows. */
	@Override
	public ProjectInfo getItem(int position) {
		return position < HEADER_COUNT ? null : super.getItem(position - HEADER_COUNT);
	}

	@Override
	public int getViewTypeCount() {
		// Types 0 to 2 are the three header rows and type 3 is every project row.
		return HEADER_COUNT + 1;
	}

	@Override
	public int getItemViewType(int position) {
		// Row 1 gives type 1, and row 7 gives min(7, 3) = 3, a project row.
		return Math.min(position, HEADER_COUNT);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position >= HEADER_COUNT) {
			// Position 5 becomes project index 2 for the parent.
			return super.getView(position - HEADER_COUNT, convertView, parent);
		}
		// convertView is not reused for header rows, so each header is inflated and filled anew.
		LayoutInflater inflater = LayoutInflater.from(mContext);
		switch (position) {
		case ROW_BANNER:
			return getBannerView(inflater.inflate(R.layout.list_view_header_banner, parent, false));
		case ROW_USER_INFO:
			return getUserInfoView(inflater.inflate(R.layout.list_view_header_user_info, parent, false));
		default:
			return getActionsView(inflater.inflate(R.layout.list_view_header_actions, parent, false));
		}
	}

	private View getBannerView(View view) {
		StringBuilder titles = new StringBuilder();
		for (BannerInfoBean banner : mBannerList) {
			// Titles are joined with a bar, so "A" and "B" give "A  |  B", and no banners give
			// empty text.
			titles.append(titles.length() > 0 ? "  |  " : "").append(banner.getTitle());
		}
		((TextView) view.findViewById(R.id.text_view_banner)).setText(titles);
		return view;
	}

	private View getUserInfoView(View view) {
		UserInfo user = DaTiBaApplication.getUserInfo();
		TextView userName = (TextView) view.findViewById(R.id.text_view_user_name);
		// Login is decided by a non-empty user id, and a logged-out user sees the not-logged-in
		// label instead of a phone number.
		if (user.isLogin()) {
			userName.setText(user.getMobilePhone());
		} else {
			userName.setText(R.string.label_not_login);
		}
		userName.setOnClickListener(mHeaderClickListener);
		TextView reward = (TextView) view.findViewById(R.id.text_view_reward_balance);
		// The balance string is passed into the label's format string as its argument.
		reward.setText(mContext.getString(R.string.label_reward_balance, mRewardBalance));
		reward.setOnClickListener(mHeaderClickListener);
		return view;
	}

	private View getActionsView(View view) {
		TextView signIn = (TextView) view.findViewById(R.id.btn_sign_in);
		// The button reads as signed in when the stored sign-in date equals today's date string;
		// TextUtils.equals also accepts a null stored date.
		boolean signedInToday = TextUtils.equals(CommonUtils.getToadyDate(), AppSettingManager.getSignInDate(mContext));
		signIn.setText(signedInToday ? R.string.label_signed_in : R.string.label_sign_in);
		signIn.setOnClickListener(mHeaderClickListener);
		view.findViewById(R.id.btn_invite_friend).setOnClickListener(mHeaderClickListener);
		return view;
	}
}
