/*
 * Shows a pull-to-refresh list whose loading a subclass supplies. onCreateView inflates the layout
 * and sends every pull to startRefreshTask, onActivityCreated shows the spinner and starts the
 * first load, and the subclass calls refreshFinished when a load ends to hide the spinner. The
 * list field is set in onCreateView, so a subclass can use it only after its own call to
 * super.onCreateView has returned.
 */
package com.cmcc.datiba.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.datiba.servey.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * A fragment that shows a pull-to-refresh list. The first refresh starts when the fragment's
 * activity is created, and every pull from the list's top starts another; the subclass loads
 * the data in startRefreshTask and calls refreshFinished when it is done.
 */
public abstract class BaseListFragment extends Fragment {
	protected PullToRefreshListView mPullToRefreshListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_base_list, container, false);
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				startRefreshTask();
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mPullToRefreshListView.setRefreshing();
		startRefreshTask();
	}

	protected abstract void startRefreshTask();

	/**
	 * Call this after every load, on success and on failure alike, or the refresh spinner keeps
	 * showing.
	 */
	protected void refreshFinished() {
		mPullToRefreshListView.onRefreshComplete();
	}
}
