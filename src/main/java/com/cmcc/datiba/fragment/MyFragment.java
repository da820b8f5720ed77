/*
 * Shows the logged-in user's phone number and id, opens the phone-binding screen and logs out.
 * Both buttons share this fragment as their click listener, and onClick tells them apart by view
 * id. Logout empties the shared UserInfo before handing over to the hosting activity, which must
 * be a MainActivity for the cast to succeed.
 */
package com.cmcc.datiba.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcc.datiba.activity.BindPhoneActivity;
import com.cmcc.datiba.activity.DaTiBaApplication;
import com.cmcc.datiba.activity.MainActivity;
import com.cmcc.datiba.bean.UserInfo;
import com.example.datiba.servey.R;

/**
 * 我的: the logged-in user, binding a phone and logging out.
 */
public class MyFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my, container, false);
		// Read once when the view is built, so a number bound later shows only after the view is
		// created again.
		UserInfo user = DaTiBaApplication.getUserInfo();
		((TextView) view.findViewById(R.id.text_view_user_name)).setText(user.getMobilePhone());
		((TextView) view.findViewById(R.id.text_view_user_id)).setText(getString(R.string.label_user_id, user.getUserId()));
		view.findViewById(R.id.btn_bind_phone).setOnClickListener(this);
		view.findViewById(R.id.btn_logout).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bind_phone:
			startActivity(new Intent(getActivity(), BindPhoneActivity.class));
			break;
		case R.id.btn_logout:
			// Cleared before onLogout runs, so any code reached from onLogout already sees an
			// empty UserInfo.
			DaTiBaApplication.getUserInfo().clear();
			((MainActivity) getActivity()).onLogout();
			break;
		default:
			break;
		}
	}
}
