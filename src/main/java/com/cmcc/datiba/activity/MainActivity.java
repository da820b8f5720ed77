/*
 * Hosts the four bottom tabs, each a fragment in R.id.container found by its tag. A radio group
 * picks the tab, and showFragment hides all known fragments before showing or adding the chosen
 * one. Three of the tabs need a logged-in user; selecting one while logged out snaps back to the
 * main page and offers a login dialog. That dialog opens LoginActivity for a result. When it
 * returns, the main page is refreshed and the login-only fragments are thrown away so they are
 * rebuilt for the new user. Back asks for confirmation before finishing.
 */
package com.cmcc.datiba.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import com.cmcc.datiba.fragment.MainPageFragment;
import com.cmcc.datiba.fragment.MyFragment;
import com.cmcc.datiba.fragment.ParticipantFragment;
import com.cmcc.datiba.fragment.RewardFragment;
import com.cmcc.datiba.utils.UpdateHelper;
import com.cmcc.datiba.utils.analysis.MATrackHelper;
import com.example.datiba.servey.R;

public class MainActivity extends FragmentActivity {
	private static String FRAGMENT_TAG_QUESTIONNAIRE = "Questionnaire";
	private static String FRAGMENT_TAG_PARTICIPANT = "Participant";
	private static String FRAGMENT_TAG_REWARD = "Record";
	private static String FRAGMENT_TAG_MY = "MyFragment";
	private static final int REQUEST_CODE_LOGIN = 1231;
	/**
	 * These four fields point at the fragments attached under their tags, or are null.
	 * showFragment hides through them, createFragment fills them, and onActivityResult clears
	 * three of them.
	 */
	private Fragment mFragmentParticipant; // 我参与的调查
	private MainPageFragment mFragmentMainPage; // 主页
	
	private Fragment mFragmentReward; // 收益
	private Fragment mFragmentMy; // 我的
	private RadioGroup mRadioGroup;
	/**
	 * The radio id whose fragment is showing; 0 means none yet. It is set only after a tab's
	 * fragment is shown, so a refused tab never becomes the current one.
	 */
	private int mCurrentCheckId = 0;
	private static final String TAG = MainActivity.class.getSimpleName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// After a restore the manager holds the tabs' fragments again; the fields point at them.
		FragmentManager fm = getSupportFragmentManager();
		mFragmentMainPage = (MainPageFragment) fm.findFragmentByTag(FRAGMENT_TAG_QUESTIONNAIRE);
		mFragmentParticipant = fm.findFragmentByTag(FRAGMENT_TAG_PARTICIPANT);
		mFragmentReward = fm.findFragmentByTag(FRAGMENT_TAG_REWARD);
		mFragmentMy = fm.findFragmentByTag(FRAGMENT_TAG_MY);
		initView();
		UpdateHelper updateHelper = new UpdateHelper(this);
		updateHelper.checkIsNeedUpdate();
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		MATrackHelper.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MATrackHelper.onPause(this);
	}

	private void initView() {
		mRadioGroup = (RadioGroup)this.findViewById(R.id.radioGroup_bottom_bar);
		// The listener is set before check, so the first check below fires it and the main page
		// fragment is shown. In the shown code mCurrentCheckId is still 0 at this point, so the
		// main-page branch runs.
		mRadioGroup.setOnCheckedChangeListener(new OnRadioGroupItemSelectorListener());
		
		if(mCurrentCheckId == 0) {
			// 那么初始化主页显示
			mRadioGroup.check(R.id.radio_main_page);
		} else {
			mRadioGroup.check(mCurrentCheckId);
		}
	}
	
	
	/**
	 * 显示要需要打开的Fragment
	 * @param name
	 */
	private void showFragment(String name) {
		// Hides every fragment it knows, then shows or adds the chosen one in the same
		// transaction, so only one tab is visible after commit. A fragment already added is found
		// by its tag. Otherwise createFragment supplies one and it is added under that same tag,
		// which later lookups and onCreate rely on.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if(null != mFragmentMainPage) {
			ft.hide(mFragmentMainPage);
		}
		if(null != mFragmentParticipant) {
			ft.hide(mFragmentParticipant);
		}
		if(null != mFragmentReward) {
			ft.hide(mFragmentReward);
		}
		if(null != mFragmentMy) {
			ft.hide(mFragmentMy);
		}
		Fragment targetFragment = getSupportFragmentManager().findFragmentByTag(name);
		if(null != targetFragment) {
			ft.show(targetFragment);
		} else {
			targetFragment = createFragment(name);
			ft.add(R.id.container, targetFragment, name);
		}
		ft.commit();
	}
	
	/**
	 * 初始化设置Fragment
	 * @param name
	 * @return
	 */
	private Fragment createFragment(String name) {
		// Returns the field's fragment and creates it only when the field is null. An unknown name
		// returns null.
		Fragment result = null;
		if(FRAGMENT_TAG_QUESTIONNAIRE.equals(name)) {
			if(null == mFragmentMainPage) {
				mFragmentMainPage = new MainPageFragment();
			}
			result = mFragmentMainPage;
		} else if(FRAGMENT_TAG_PARTICIPANT.equals(name)) {
			if(null == mFragmentParticipant ) {
				mFragmentParticipant = new ParticipantFragment();
			} 
			result = mFragmentParticipant;
		} else if(FRAGMENT_TAG_REWARD.equals(name)) {
			if(null == mFragmentReward) {
				mFragmentReward = new RewardFragment();
			}
			result = mFragmentReward;
		} else if(FRAGMENT_TAG_MY.equals(name)) {
			if(null == mFragmentMy) {
				mFragmentMy = new MyFragment();
			}
			result = mFragmentMy;
		}
		return result;
	}
	
	
	private class OnRadioGroupItemSelectorListener implements RadioGroup.OnCheckedChangeListener {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Stops repeated work when check fires again for the current tab. Example: a
			// logged-out user on the main page taps radio_my, which calls check(radio_main_page).
			// The nested callback sees the same id as mCurrentCheckId and does nothing, so the
			// main page stays shown and the login dialog opens.
			if(checkedId != mCurrentCheckId) {
				switch (checkedId) {
				case R.id.radio_main_page:
					// 主页
					showFragment(FRAGMENT_TAG_QUESTIONNAIRE);
					mCurrentCheckId = checkedId;
					break;
				case R.id.radio_participant:
					// 我参与的调查
					if(DaTiBaApplication.getUserInfo().isLogin()) {
						showFragment(FRAGMENT_TAG_PARTICIPANT);
						mCurrentCheckId = checkedId;
					} else {
						mRadioGroup.check(R.id.radio_main_page);
						showLoginDialog();
					}
					break;
				case R.id.radio_reward:
					// 收益;
					if(DaTiBaApplication.getUserInfo().isLogin()) {
						showFragment(FRAGMENT_TAG_REWARD);
						mCurrentCheckId = checkedId;
					} else {
						mRadioGroup.check(R.id.radio_main_page);
						showLoginDialog();
					}
					break;
				case R.id.radio_my:
					// 我的
					if(DaTiBaApplication.getUserInfo().isLogin()) {
						showFragment(FRAGMENT_TAG_MY);
						mCurrentCheckId = checkedId;
					} else {
						mRadioGroup.check(R.id.radio_main_page);
						showLoginDialog();
					}
					break;
				}
			}
				
		}
		
	}
	
	/**
	 * 按下返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 防止用户按下返回键的时候直接退出，先弹出确认对话框
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 退出操作
	 */
	private void exit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.dialog_confirm_quit);
		builder.setTitle(R.string.dialog_tips);
		builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				MainActivity.this.finish();
			}
		});
		
		builder.setNegativeButton(R.string.dialog_button_cancel, 
		new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * The go-login button starts LoginActivity for REQUEST_CODE_LOGIN, which onActivityResult
	 * handles. Back can close this dialog, but a touch outside it cannot.
	 */
	public void showLoginDialog () {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(R.string.dialog_tips);
		dialogBuilder.setMessage(R.string.dialog_login_text);
		dialogBuilder.setPositiveButton(R.string.dialog_button_go_login, new DialogInterface.OnClickListener () {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(MainActivity.this, LoginActivity.class);
				startActivityForResult(intent, REQUEST_CODE_LOGIN);
			}
		});
		dialogBuilder.setNegativeButton(R.string.dialog_button_cancel, null);
		AlertDialog dialog = dialogBuilder.create();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		
		dialog.show();
		
	}

	
	@Override
	protected void onDestroy() {
		// Evicts everything from the application-wide LruCache when this activity is destroyed.
		super.onDestroy();
		// 清空缓存
		DaTiBaApplication.getInstance().getLruCache().evictAll();
	}

	/**
	 * Needs mFragmentMainPage to be non-null, which holds once onCreate has shown the main page.
	 * Checking the main-page tab also moves the view away from any tab that needs login.
	 */
	public void onLogout() {
		// 这里进行登出操作之后，要进行的操作
		mRadioGroup.check(R.id.radio_main_page);
		mFragmentMainPage.resetUserMessage();
	}

	
	/* 
	 * 用户名被点击时，切换到我的信息界面
	 */
	public void onMainPageFragmentUserNameClicked() {
		// Goes through the radio group so the login check in OnRadioGroupItemSelectorListener
		// still applies.
		mRadioGroup.check(R.id.radio_my);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked, so this refresh runs whenever LoginActivity returns,
		// logged in or not. The three login-only fragments are removed and their fields set to
		// null, so the next time one of those tabs is chosen, createFragment builds it again for
		// the current user.
		switch (requestCode) {
		case REQUEST_CODE_LOGIN:
			// 从登录界面返回到当前activity的时候，这里执行刷新操作
			mFragmentMainPage.resetUserMessage();
			
			// 把参与的调查，收益，我的信息的界面全部清除
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			if(null != mFragmentParticipant) {
				ft.hide(mFragmentParticipant);
				ft.remove(mFragmentParticipant);
			}
			if(null != mFragmentReward) {
				ft.hide(mFragmentReward);
				ft.remove(mFragmentReward);
			}
			if(null != mFragmentMy) {
				ft.hide(mFragmentMy);
				ft.remove(mFragmentMy);
			}
			ft.commit();
			mFragmentParticipant = null;
			mFragmentReward = null;
			mFragmentMy = null;
		default:
			break;
		}
	}
}
