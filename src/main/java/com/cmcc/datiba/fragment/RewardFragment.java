/*
 * Shows the reward balance held in the shared UserInfo, without any network call of its own. The
 * text is set again on each resume and each time the fragment becomes visible after being hidden,
 * because a hidden fragment that reappears is not resumed anew.
 */
package com.cmcc.datiba.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcc.datiba.activity.DaTiBaApplication;
import com.example.datiba.servey.R;

/**
 * 收益: the user's reward balance, as the home page last read it.
 */
public class RewardFragment extends Fragment {
	private TextView mTextViewBalance;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_reward, container, false);
		mTextViewBalance = (TextView) view.findViewById(R.id.text_view_reward_balance);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		showBalance();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Updates only when the fragment becomes visible; hiding it needs no update.
		if (!hidden) {
			showBalance();
		}
	}

	private void showBalance() {
		// The balance fills the format argument of the label string.
		mTextViewBalance.setText(getString(R.string.label_reward_balance,
				DaTiBaApplication.getUserInfo().getRewardBalance()));
	}
}
