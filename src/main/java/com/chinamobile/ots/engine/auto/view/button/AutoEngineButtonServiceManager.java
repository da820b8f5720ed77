/*
 * Binds to AutoEngineButtonService and talks to it through Messengers using integer message codes.
 * The show, hide, start and stop methods send status codes to the service, but only while a
 * connection exists. On connect, code 3 is sent with replyTo set to the local Messenger, and the
 * service's replies reach IncomingHandler, which turns codes 4 and 5 into callback calls.
 * IncomingHandler needs a Looper: when constructed on the main thread it uses the main Looper,
 * otherwise a helper thread runs its own Looper until unbinding sends it a stop message.
 */
package com.chinamobile.ots.engine.auto.view.button;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.chinamobile.ots.engine.auto.observer.AutoEngineButtonStateNotifier;

public class AutoEngineButtonServiceManager {

	private Messenger mService = null;
	public Context context = null;

	/**
	 * Stored by its setter but not read in this class.
	 */
	private boolean isExecuteConcurrently = false;

	private AutoEngineButtonCallBack callback = null;

	Messenger mMessenger = null;

	private Thread initHandlerThread = null;

	Handler stopMessengerHandler = null;

	public AutoEngineButtonServiceManager(Context context) {
		this.context = context;
		initMessengerHandler();
	}

	public void setExecuteConcurrently(boolean isExecuteConcurrently) {
		this.isExecuteConcurrently = isExecuteConcurrently;
	}

	public void setCallback(AutoEngineButtonCallBack callback) {
		this.callback = callback;
	}

	/**
	 * 同context绑定SuspensionControlBtnService
	 */
	public void bindSuspensionControlBtnService() {
		Intent suspensionControlBtnServiceIntent = new Intent(context, AutoEngineButtonService.class);
		context.bindService(suspensionControlBtnServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * 取消同context绑定SuspensionControlBtnService
	 */
	public void unBindSuspensionControlBtnService() {
		if (mConnection != null) {
			try {
				// unbindService throws if the connection is not bound, e.g. on a second unbind;
				// the exception is ignored so the state below is still reset.
				context.unbindService(mConnection);
			} catch (Exception e) {

			}
		}
		mService = null;
		// Ends the helper thread's message loop; when the handler was built on the main thread,
		// stopMessengerHandler is null and this does nothing.
		stopMessengerLooper();
	}

	/**
	 * 设置SuspensionControlBtn为开始状态
	 */
	public void setSuspensionControlButtonStart() {
		setSuspensionControlButtonStatus(7);
	}

	/**
	 * 设置SuspensionControlBtn为结束状态
	 */
	public void setSuspensionControlButtonStop() {
		setSuspensionControlButtonStatus(6);
	}

	/**
	 * 显示悬浮框
	 */
	public void showSuspensionControlButton() {
		setSuspensionControlButtonStatus(1);
	}

	/**
	 * 隐藏悬浮框
	 */
	public void hideSuspensionControlButton() {
		setSuspensionControlButtonStatus(2);
	}

	/**
	 * 连接Activity绑定的SuspensionControlBtnService的ServiceConnection
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = new Messenger(service);
			try {
				// 将本地Messenger交给服务，用于接收回复消息
				Message msg = Message.obtain(null, 3);
				msg.replyTo = mMessenger;
				mService.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			AutoEngineButtonStateNotifier.getInstance().notifyOnConnect();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			AutoEngineButtonStateNotifier.getInstance().notifyOnDisconnect();
			mService = null;
		}
	};

	/**
	 * 初始化处理SuspensionControlBtnService发送的信息的Handler，必要时开启对应的Looper
	 */
	private void initMessengerHandler() {
		// 在主线程中调用时，直接实例化本地Handler传递给Messenger
		if (Looper.myLooper() == Looper.getMainLooper()) {
			// A Handler built here binds to the main Looper, so incoming messages are handled on
			// the main thread.
			mMessenger = new Messenger(new IncomingHandler());
		} else {
			// 在非主线程中调用时，新开线程并准备Looper来承载Handler的消息循环
			initHandlerThread = new Thread() {
				Looper mLooper = null;

				@Override
				public void run() {
					super.run();
					Looper.prepare();
					mLooper = Looper.myLooper();
					// Built after Looper.prepare so both handlers bind to this thread's Looper,
					// not the caller's.
					mMessenger = new Messenger(new IncomingHandler());
					// 收到任意消息即退出该线程的消息循环
					stopMessengerHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (mLooper != null) {
								mLooper.quit();
								mLooper = null;
							}
						}
					};
					// Blocks this thread until mLooper.quit is called from stopMessengerHandler.
					Looper.loop();
				}
			};
			initHandlerThread.start();
		}
	}

	private void stopMessengerLooper() {
		if (stopMessengerHandler != null) {
			stopMessengerHandler.sendEmptyMessage(0);
		}
	}

	private void setSuspensionControlButtonStatus(int stopBtnStatus) {
		// Calls made before the service connects, or after unbinding, are silently dropped.
		if (mService != null) {
			// 将数据封装入Message
			Message msg = Message.obtain(null, stopBtnStatus, 0, 0);
			try {
				mService.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 实现Handler处理SuspensionControlBtnService发送的消息
	 */
	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 处理用户对开始按钮触发，通知Activity用户的请求操作
			case 4:
				// setCallback must have been called before the service reports a button press,
				// since callback is used without a null check.
				callback.startTest();
				break;
			// 处理用户对结束按钮触发，通知Activity用户的请求操作
			case 5:
				callback.stopTest();
				break;

			// 以下消息无需处理
			case 8:
			case 9:
				break;
			// Codes other than 4, 5, 8 and 9 go to the base Handler.
			default:
				super.handleMessage(msg);
			}
		}
	}
}
