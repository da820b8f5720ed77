/*
 * Shows the ways to share an invite link that arrives in the launching intent. The link is read
 * once in onCreate, and every share action passes it on: face-to-face, WeChat friend, WeChat
 * moment, plus QQ, QQ zone and Weibo from a ShareOptionDialog. Each WeChat, QQ or Weibo share gets
 * a fresh inner listener, and that listener reports the result with a toast on this activity.
 */
package com.cmcc.datiba.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cmcc.datiba.utils.QQUtils;
import com.cmcc.datiba.utils.ShareOptionDialog;
import com.cmcc.datiba.utils.WeChatUtils;
import com.cmcc.datiba.utils.WeiboUtils;
import com.cmcc.framework.log.LogTracer;
import com.example.datiba.servey.R;
import com.example.datiba.tools.SystemInfo;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class InviteFriendActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The share link from the launch intent. It is null when the activity was started without the
	 * extra, and it is passed unchanged to every share call.
	 */
	private String mUrl;
	private static final String INTENT_KEY_INVITE_FRIEND_URL = "intent_key_invite_friend_url";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_friend);
		findViews();
		//获取分享的URL
		mUrl = getIntent().getStringExtra(INTENT_KEY_INVITE_FRIEND_URL);
	}
	
	/**
	 * Builds the only intent that onCreate understands: the url goes under
	 * INTENT_KEY_INVITE_FRIEND_URL, and that key is private, so callers must come through here.
	 */
	public static Intent getUrlIntent(Context ctx, String url) {
		Intent intent = new Intent(ctx, InviteFriendActivity.class);
		intent.putExtra(INTENT_KEY_INVITE_FRIEND_URL, url);
		return intent;
	}
	
	private void findViews() {
		setTitleText();
		View back = this.findViewById(R.id.btn_back);
		back.setVisibility(View.VISIBLE);
		// The back button uses this activity's onClick, where the btn_back case finishes.
		back.setOnClickListener(this);
		// 更多分享方式
		this.findViewById(R.id.textView_more_way_to_share).setOnClickListener(this);
		// 面对面分享
		this.findViewById(R.id.textView_face_to_face).setOnClickListener(this);
		// 微信好友
		this.findViewById(R.id.textView_we_chat_friend).setOnClickListener(this);
		// 微信朋友圈
		this.findViewById(R.id.textView_we_chat_moment).setOnClickListener(this);
	}
	
	private void setTitleText() {
		TextView title = (TextView)this.findViewById(R.id.text_view_title_bar);
		title.setText(R.string.title_activity_invite_friend);
	}

	@Override
	public void onClick(View v) {
		// The four buttons here and the dialog choices in ShareWayChooseListener start the same
		// actions, so changing one share path usually means changing the other as well.
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.textView_face_to_face:
			//面对面
			Intent face2FaceIntent = Face2FaceShareActivity.newInstance(this, mUrl);
			startActivity(face2FaceIntent);
			break;
		case R.id.textView_we_chat_friend:
			// 分享到微信好友
			WeChatUtils.share2Friend(this, mUrl, new WeChatEventListener());
			break;
		case R.id.textView_we_chat_moment:
			// 分享到微信朋友圈
			WeChatUtils.share2Moment(this, mUrl, new WeChatEventListener());
			break;
		case R.id.textView_more_way_to_share:
			// 显示更多分享方式
			ShareOptionDialog shareOptionDialog = new ShareOptionDialog(this);
			shareOptionDialog.setOnShareWayChooseListener(new ShareWayChooseListener());
			shareOptionDialog.show();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Adds QQ, QQ zone and Weibo to the choices the buttons offer. QQ and QQ zone share
	 * Share2QQListener, so their toasts do not tell the two apart.
	 */
	private class ShareWayChooseListener implements ShareOptionDialog.OnShareWayChooseListener {

		@Override
		public void onWeChatFriendClicked() {
			// 微信好友
			WeChatUtils.share2Friend(InviteFriendActivity.this, mUrl, new WeChatEventListener());
		}

		@Override
		public void onWeChatMomentClicked() {
			// 微信朋友圈
			WeChatUtils.share2Moment(InviteFriendActivity.this, mUrl, new WeChatEventListener());
		}

		@Override
		public void onWeChatFace2FaceClicked() {
			// 面对面分享
			Intent face2FaceIntent = Face2FaceShareActivity.newInstance(InviteFriendActivity.this, mUrl);
			startActivity(face2FaceIntent);
		}

		@Override
		public void onWeChatQQClicked() {
			QQUtils.share2QQ(InviteFriendActivity.this, mUrl, new Share2QQListener());
		}

		@Override
		public void onWeChatWeiboClicked() {
			WeiboUtils.share2Weibo(InviteFriendActivity.this, mUrl, new WeiboResponseListener());
		}

		@Override
		public void onWeChatQQzoneClicked() {
			QQUtils.share2QQzone(InviteFriendActivity.this, mUrl, new Share2QQListener());
		}
		
	}
	
	
	/**
	 * 分享到微信之后，所需要的回调函数
	 */
	private class WeChatEventListener implements IWXAPIEventHandler {
		/** 微信请求方法回调 */
		@Override
		public void onReq(BaseReq baseReq) {
			LogTracer.printLogLevelDebug(TAG, "WeChatEventListener, onReq");
		}

		@Override
		public void onResp(BaseResp baseResp) {
			LogTracer.printLogLevelDebug(TAG, "WeChatEventListener, onResp");
			// Only the denied, OK and user-cancel codes show a toast; any other result is only
			// logged.
			switch (baseResp.errCode) {
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				// 授权失败
				SystemInfo.Toast(InviteFriendActivity.this, "授权失败");
				break;
			case BaseResp.ErrCode.ERR_OK:
				// 分享成功
				SystemInfo.Toast(InviteFriendActivity.this, "分享成功");
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				// 用户取消
				SystemInfo.Toast(InviteFriendActivity.this, "分享取消");
				break;
			default:
				break;
			}
		}
	}
	
	
	/**
	 * 用于分享到微博之后的回调函数
	 */
	private class WeiboResponseListener implements IWeiboHandler.Response {
		
		@Override
		public void onResponse(BaseResponse baseResp) {
			LogTracer.printLogLevelDebug(TAG, "WeiboResponseListener, onResponse");
			// A null response, or a code other than 0, 1 or 2, leaves only the log line.
			if(null != baseResp) {
				switch (baseResp.errCode) {
				case 0:
					// 分享成功
					SystemInfo.Toast(InviteFriendActivity.this, "分享成功");
					break;
				case 1:
					// 用户取消
					SystemInfo.Toast(InviteFriendActivity.this, "分享取消");
					break;
				case 2:
					// 分享失败
					SystemInfo.Toast(InviteFriendActivity.this, "分享失败");
					break;
				}
			}
		}
	}
	

	/**
	 * 用于分享到qq好友，至qq空间的回调函数
	 */
	private class Share2QQListener implements IUiListener {
		/**
		 * Each callback logs and shows a single toast; the object passed to onComplete is not
		 * read.
		 */
		@Override
		public void onComplete(Object o) {
			LogTracer.printLogLevelDebug(TAG, "Share2QQListener, onComplete!");
			SystemInfo.Toast(InviteFriendActivity.this, "分享成功");
		}

		@Override
		public void onError(UiError uiError) {
			LogTracer.printLogLevelDebug(TAG, "Share2QQListener, onError!");
			SystemInfo.Toast(InviteFriendActivity.this, "分享失败");
		}

		@Override
		public void onCancel() {
			LogTracer.printLogLevelDebug(TAG, "Share2QQListener, onCancel!");
			SystemInfo.Toast(InviteFriendActivity.this, "分享取消");
		}
	}
	
	
}
