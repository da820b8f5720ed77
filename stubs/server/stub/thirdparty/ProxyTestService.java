// Stand-in for the third-party apps' test services (和视频, 飞信, 和动漫; outside apps, not to be had).
package stub.thirdparty;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * Stand-in for a third-party app's test service, answering the library's Messenger protocol:
 * 65 hands it the client, 129 starts the test, 131 stops it, 66 lets the client go. The test
 * loads the page at the bind's test data (extra "0510": the page's URL first, the report's base
 * path last) three times; the service tells the client 323/324 when it begins, 323/325 with each
 * load (data "0508"), and 323/326 with its report (data "0509") at the end, the report being
 * "<base path>.thirdpart.csv".
 */
public class ProxyTestService extends Service {
	private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), this::handle));
	private Messenger client;
	private String[] testData = new String[0];
	private volatile boolean stopped;

	@Override
	public IBinder onBind(Intent intent) {
		String[] data = intent == null ? null : intent.getStringArrayExtra("0510");
		if (data != null) {
			testData = data;
		}
		return messenger.getBinder();
	}

	private boolean handle(Message msg) {
		switch (msg.what) {
			case 65:
				client = msg.replyTo;
				return true;
			case 129:
				stopped = false;
				new Thread(this::runTest, "ProxyTestService").start();
				return true;
			case 131:
				stopped = true;
				return true;
			case 66:
				client = null;
				return true;
			default:
				return false;
		}
	}

	private void tell(int code, String key, Object value) {
		Message msg = Message.obtain(null, 323, code, -1);
		Bundle data = new Bundle();
		if (value instanceof String[]) {
			data.putStringArray(key, (String[]) value);
		} else if (value != null) {
			data.putString(key, (String) value);
		}
		msg.setData(data);
		try {
			if (client != null) {
				client.send(msg);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private void runTest() {
		tell(324, "0507", null);
		StringBuilder report = new StringBuilder("序号,网址,时延(ms),结果\r\n");
		for (int i = 1; i <= 3 && !stopped && testData.length > 1; i++) {
			long start = System.nanoTime();
			boolean ok;
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(testData[0]).openConnection();
				try (InputStream in = connection.getInputStream()) {
					in.readAllBytes();
				}
				ok = connection.getResponseCode() == 200;
			} catch (IOException e) {
				ok = false;
			}
			long delay = (System.nanoTime() - start) / 1000000;
			report.append(i).append(',').append(testData[0]).append(',').append(delay).append(',').append(ok ? "success" : "fail").append("\r\n");
			tell(325, "0508", i + "/3 " + delay + "ms " + (ok ? "success" : "fail"));
		}
		String path = testData.length == 0 ? null : testData[testData.length - 1] + ".thirdpart.csv";
		if (path != null) {
			new File(path).getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(path)) {
				out.write(report.toString().getBytes(Charset.forName("GB2312")));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		tell(326, "0509", path == null ? new String[0] : new String[] {path});
	}
}
