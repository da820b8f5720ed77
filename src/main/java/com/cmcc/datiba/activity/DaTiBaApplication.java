/*
 * Starts tracking and statistics at launch and sets up process-wide state: the "datiba"
 * preferences with one shared editor, and a bitmap cache. The static fields are filled in
 * onCreate, so they are null until it runs; the user info is the exception.
 */
package com.cmcc.datiba.activity;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.cmcc.datiba.bean.UserInfo;
import com.cmcc.datiba.utils.analysis.BaiduDataStatisticsHelper;
import com.cmcc.datiba.utils.analysis.MATrackHelper;

/**
 * 应用入口: holds the current user, the shared preferences and the image cache.
 */
public class DaTiBaApplication extends Application {
	/** A debug build sends nothing to the MA track service. */
	public static boolean IS_DEBUG = false;

	private static final String PREFERENCE_NAME = "datiba";
	private static final int IMAGE_CACHE_BYTES = 4 * 1024 * 1024;

	private static DaTiBaApplication sInstance;
	/**
	 * Created at class load and again in onCreate, so getUserInfo never returns null.
	 */
	private static UserInfo sUserInfo = new UserInfo();

	public static SharedPreferences preference;
	/**
	 * One editor for all callers; edits take effect only when someone commits or applies it.
	 */
	public static SharedPreferences.Editor editor;

	private LruCache<String, Bitmap> mLruCache;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		MATrackHelper.init(this);
		MATrackHelper.startCatchCrashLog(this);
		MATrackHelper.onLaunchStart(this);
		BaiduDataStatisticsHelper.getInstance(this).onLaunchStart(this);
		sUserInfo = new UserInfo();
		preference = getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		editor = preference.edit();
		// Counts bitmap bytes, not entries, so the cache holds up to 4 MiB of pixels.
		mLruCache = new LruCache<String, Bitmap>(IMAGE_CACHE_BYTES) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public static DaTiBaApplication getInstance() {
		return sInstance;
	}

	public static UserInfo getUserInfo() {
		return sUserInfo;
	}

	public LruCache<String, Bitmap> getLruCache() {
		return mLruCache;
	}
}
