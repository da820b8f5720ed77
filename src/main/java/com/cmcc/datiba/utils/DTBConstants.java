package com.cmcc.datiba.utils;

import android.os.Environment;

/**
 * The app's places on external storage.
 */
public class DTBConstants {
	/** The storage root, without a trailing "/". */
	public static String BASE_STORAGE_DIRECTORY = Environment.getExternalStorageDirectory().getPath();
	/** Where the network-test reports are zipped before their upload; ends in "/", one level below the root. */
	public static String UPLOAD_ZIP_DIRECTORY = BASE_STORAGE_DIRECTORY + "/datiba_upload/";
}
