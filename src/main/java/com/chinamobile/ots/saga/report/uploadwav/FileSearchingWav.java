/*
 * Runs as a background thread that waits 6 seconds, then scans the wav upload directory on
 * external storage every 30 seconds until stopThread is called. Each file in the tree is checked
 * against a shared-preferences flag keyed by its file name, which defaults to true. Flagged files
 * are marked false and handed to UploadWavFilewrapper one at a time. The listener clears the key
 * on success or sets it back to true on failure, so the next pass retries the file.
 */
package com.chinamobile.ots.saga.report.uploadwav;

import android.content.Context;
import android.os.Environment;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.util.sharedpreferences.OTSSharedPreferencesUtil;

import java.io.File;

/**
 * 遍历文件的类
 * 
 * 
 */
public class FileSearchingWav extends Thread {

	private String root = Environment.getExternalStorageDirectory()
			+ OTSDirManager.OTS_UPLOADWAV_DIR
			+ System.getProperty("file.separator");
	private UploadWavFilewrapper myHUU = null;
	private long time = 30000;
	private volatile boolean isInterval = true;

	private IUploadWavListener uploadListener = null;

	public FileSearchingWav(Context context, UploadWavFilewrapper myHUU) {
		this.myHUU = myHUU;
		if (context != null) {
			sharedUtil = new OTSSharedPreferencesUtil(context, "uploadwav");
		}
		root = Environment.getExternalStorageDirectory()
				+ OTSDirManager.OTS_UPLOADWAV_DIR
				+ System.getProperty("file.separator");
	}

	private OTSSharedPreferencesUtil sharedUtil;

	public void stopThread() {
		isInterval = false;
	}

	@Override
	public void run() {
		super.run();
		try {
			Thread.sleep(6000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		// An interrupt during either sleep is only printed, so the loop ends only through
		// stopThread, which takes effect once the current scan and sleep finish.
		while (isInterval) {
			findFile();
			try {
				Thread.sleep(time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void findFile() {
		findFile(root);
	}

	private File temp = null;

	public void findFile(String root) {
		File[] list = new File(root).listFiles();
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				temp = list[i];
				if (temp == null) {
					continue;
				}
				if (list[i].isDirectory()) {
					try {
						findFile(list[i].getAbsolutePath());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (list[i].isFile()) {
					String fileKey = list[i].getName();
					boolean isNeedUpload = false;
					// Without a context, sharedUtil stays null and no file is ever uploaded. Keys
					// are bare file names, so files with the same name in different subdirectories
					// share one flag.
					if (sharedUtil != null) {
						isNeedUpload = sharedUtil.getBoolean(fileKey, true);
					}
					if (isNeedUpload) {
						String[] myFiles = new String[1];
						String[] myZipFiles = new String[1];
						myZipFiles[0] = list[i].getAbsolutePath();
						// The wrapper calls this listener before uploadFile returns and passes the
						// file name, which is the same key read above.
						uploadListener = new IUploadWavListener() {
							@Override
							public void onUploadFinish(boolean isSuccess,
									String[] fileList) {
								if (isSuccess) {
									sharedUtil.setBoolean(fileList[0], false);
									sharedUtil.removeKey(fileList[0]);
								} else {
									sharedUtil.setBoolean(fileList[0], true);
								}
							}
						};
						// mark the file as handled while its upload runs
						sharedUtil.setBoolean(new File(myZipFiles[0]).getName(), false);
						// 开始上传
						myHUU.uploadFile(myFiles, myZipFiles, uploadListener);
					}
				}
			}
		}
	}
}
