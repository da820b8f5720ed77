// Stand-in for the OTS CTP server and its test targets (loopback HTTP).
package stub.ctp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the CTP server on loopback, answering in the formats the library reads (replies
 * wrapped as {"detail":"<json>"}):
 * sign-in (/ctp/service/loginCase.do; the first failLogins sign-ins get HTTP 500), the online
 * probe (/ctp/device/service/loginCase.do), the heartbeat (/ctp/device/heartbeat.do: idle, or
 * the queued tasks, which it then clears), task zips built from its tasks (/ctp/task/<id>), the
 * case list (/ctp/ipauto/getImeiDepartmentFiles.do, XML) and the case zips of its case folder
 * (/ctp/case/<id>.zip), the tasks' state reports (/ctp/device/updateDeviceByJson.do), the
 * registration info (/ctp/sagav3/device/getLicenceManage.do, from registrations) and the licence
 * application (/ctp/service/createLicenseFile.do), which it always refuses; its sign-in replies
 * always give the licence state "invalid". It takes report uploads (/uploadapply.action, then the
 * multipart post to /<code>.upload) and voice recordings (/ctp/uploadSpecifiedFileApply, then
 * /ctp/<code>), keeping what it receives, and scores the recordings it holds
 * (/ctp/getSpecifiedFile: a zip of "<tag>.mos.csv" files whose MOSLQO comes from the recording's
 * level and clipping). It answers the version check (/cgi-bin/checkver_android2.cgi) with
 * latestVersion, the device list (/ctp/device/findDeviceInfor.do) from voiceModes and the server
 * list (/ctp/getServerInfo.do) from servers. It also tells a client its address
 * (/ctp/service/getClientIp.do) and is the test plug-ins' target: /ctp/test/download?bytes=N
 * sends N bytes, /ctp/test/upload takes a body and answers its size, /ctp/test/page?n=K is a
 * page of K KB.
 */
public class CtpServer {
	public final List<String> taskStates = Collections.synchronizedList(new ArrayList<String>());
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/** Task ID to {name, case IDs...}. */
	public final Map<String, String[]> tasks = Collections.synchronizedMap(new LinkedHashMap<String, String[]>());
	/** Task IDs the next heartbeat hands out. */
	public final List<String> queuedTasks = Collections.synchronizedList(new ArrayList<String>());
	/** IMEI to the registration's name, location and description. */
	public final Map<String, String[]> registrations = Collections.synchronizedMap(new HashMap<String, String[]>());
	public final AtomicInteger failLogins = new AtomicInteger();
	public final AtomicInteger heartbeats = new AtomicInteger();
	/** File name to content of each upload it took. */
	public final Map<String, byte[]> received = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
	public volatile String uploadReply = "<UploadResponse Status=\"200\"><Message>Successed</Message></UploadResponse>";
	/** id, build, URI and notes of the newest version. */
	public volatile String[] latestVersion = {"1.0", "1", "http://127.0.0.1/ots.apk", ""};
	/** Device model to its voice standby mode. */
	public final Map<String, String> voiceModes = Collections.synchronizedMap(new HashMap<String, String>());
	/** Servers as {type, "host:port"}. */
	public final List<String[]> servers = Collections.synchronizedList(new ArrayList<String[]>());
	private final AtomicInteger codes = new AtomicInteger();
	private final File caseDir;
	private final ThreadLocal<byte[]> lastBody = new ThreadLocal<byte[]>();
	private HttpServer mServer;
	private String base;

	/** caseDir holds the case zips it serves and lists. */
	public CtpServer(File caseDir) {
		this.caseDir = caseDir;
	}

	/** Starts on 127.0.0.1 (port 0: any free port) and returns the port. */
	public int start(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this::handle);
		mServer.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		mServer.start();
		base = "http://127.0.0.1:" + mServer.getAddress().getPort();
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	private static String param(HttpExchange exchange, String name, String dflt) {
		for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
			if (pair.startsWith(name + "=")) {
				return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
			}
		}
		return dflt;
	}

	private static String detail(JSONObject inner) throws JSONException {
		return new JSONObject().put("detail", inner.toString()).toString();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] request;
		try (InputStream in = exchange.getRequestBody()) {
			request = in.readAllBytes();
		}
		requests.add(path);
		lastBody.set(request);
		try {
			answer(exchange, path, new String(request, StandardCharsets.UTF_8), request.length);
		} catch (JSONException e) {
			send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private void answer(HttpExchange exchange, String path, String body, int size) throws IOException, JSONException {
		if (path.equals("/ctp/test/download")) {
			long bytes = Long.parseLong(param(exchange, "bytes", "1048576"));
			exchange.sendResponseHeaders(200, bytes);
			try (OutputStream out = exchange.getResponseBody()) {
				byte[] block = new byte[8192];
				for (long sent = 0; sent < bytes; sent += block.length) {
					out.write(block, 0, (int) Math.min(block.length, bytes - sent));
				}
			}
		} else if (path.equals("/ctp/test/upload")) {
			text(exchange, "{\"received\":" + size + "}");
		} else if (path.equals("/ctp/test/page")) {
			StringBuilder page = new StringBuilder("<html><body>");
			for (long i = Long.parseLong(param(exchange, "n", "8")) * 1024; i > 0; i -= 64) {
				page.append("<p>OTS test page line of sixty-four characters, give or take.</p>");
			}
			text(exchange, page.append("</body></html>").toString());
		} else if (path.equals("/ctp/service/loginCase.do")) {
			if (failLogins.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
				send(exchange, 500, "text/plain", "login refused".getBytes(StandardCharsets.UTF_8));
				return;
			}
			JSONObject config = new JSONObject().put("interval", 1000).put("privilege", "")
					.put("server", base + "/ctp/device/heartbeat.do").put("sync", base + "/ctp/device/service/loginCase.do")
					.put("upload", base + "/");
			text(exchange, detail(new JSONObject().put("authcookie", "c" + System.nanoTime())
					.put("clientid", new JSONObject(body).optString("key")).put("config", config)
					.put("licensestate", "invalid").put("userstate", "0")));
		} else if (path.equals("/ctp/device/service/loginCase.do")) {
			text(exchange, "{}");
		} else if (path.equals("/ctp/device/heartbeat.do")) {
			heartbeats.incrementAndGet();
			JSONArray mbox = new JSONArray();
			synchronized (queuedTasks) {
				for (String id : queuedTasks) {
					mbox.put(new JSONObject().put("caseid", id).put("script", base + "/ctp/task/" + id));
				}
				queuedTasks.clear();
			}
			text(exchange, detail(new JSONObject().put("casecount", String.valueOf(mbox.length())).put("mbox", mbox)));
		} else if (path.startsWith("/ctp/task/")) {
			String id = path.substring("/ctp/task/".length());
			String[] task = tasks.get(id);
			if (task == null) {
				send(exchange, 404, "text/plain", new byte[0]);
				return;
			}
			exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"task" + id + ".zip\"");
			send(exchange, 200, "application/zip", taskZip(id, task));
		} else if (path.equals("/ctp/ipauto/getImeiDepartmentFiles.do")) {
			StringBuilder xml = new StringBuilder("<cases>");
			for (File zip : caseZips()) {
				String id = zip.getName().replace(".zip", "");
				xml.append("<case id=\"").append(id).append("\" name=\"").append(id).append("\" type=\"0\" url=\"")
						.append(base).append("/ctp/case/").append(zip.getName()).append("\"/>");
			}
			text(exchange, xml.append("</cases>").toString());
		} else if (path.startsWith("/ctp/case/") && new File(caseDir, path.substring("/ctp/case/".length())).isFile()) {
			send(exchange, 200, "application/zip", Files.readAllBytes(new File(caseDir, path.substring("/ctp/case/".length())).toPath()));
		} else if (path.equals("/ctp/device/updateDeviceByJson.do")) {
			taskStates.add(body);
			text(exchange, "{\"result\":\"ok\"}");
		} else if (path.equals("/ctp/sagav3/device/getLicenceManage.do")) {
			String imei = param(exchange, "imei", "");
			String[] reg = registrations.getOrDefault(imei, new String[] {"Public", "", "||||"});
			text(exchange, detail(new JSONObject().put("description", reg[2]).put("distributetime", "").put("expiretime", "")
					.put("imsi", "").put("imei", imei).put("model", "").put("remark", "").put("toolsversion", "")
					.put("name", reg[0]).put("location", reg[1]).put("licensetype", "").put("licensestatus", "")
					.put("licensestate", "invalid")));
		} else if (path.equals("/ctp/service/createLicenseFile.do")) {
			send(exchange, 403, "application/json", detail(new JSONObject().put("result", "refused")).getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/uploadapply.action")) {
			text(exchange, "<UploadApplyResponse><UploadCode>R" + codes.incrementAndGet() + "</UploadCode></UploadApplyResponse>");
		} else if (path.endsWith(".upload") || path.matches("/ctp/W\\d+")) {
			receive(exchange);
		} else if (path.equals("/ctp/uploadSpecifiedFileApply")) {
			text(exchange, "<UploadApplyResponse Status=\"200\"><UploadCode>W" + codes.incrementAndGet() + "</UploadCode></UploadApplyResponse>");
		} else if (path.equals("/ctp/getSpecifiedFile")) {
			send(exchange, 200, "application/octet-stream", scores(new JSONObject(body).getJSONArray("files")));
		} else if (path.equals("/cgi-bin/checkver_android2.cgi")) {
			String[] v = latestVersion;
			text(exchange, new JSONObject().put("id", v[0]).put("build", v[1]).put("URI", v[2]) + "\n" + v[3] + "\n");
		} else if (path.equals("/ctp/device/findDeviceInfor.do")) {
			String model = param(exchange, "deviceModel", "");
			JSONArray list = new JSONArray();
			if (voiceModes.containsKey(model)) {
				list.put(new JSONObject().put("model", model).put("voicemode", voiceModes.get(model)));
			}
			text(exchange, list.toString());
		} else if (path.equals("/ctp/getServerInfo.do")) {
			JSONArray list = new JSONArray();
			synchronized (servers) {
				for (String[] server : servers) {
					list.put(new JSONObject().put("type", server[0]).put("value", server[1]));
				}
			}
			text(exchange, list.toString());
		} else if (path.equals("/ctp/service/getClientIp.do")) {
			text(exchange, exchange.getRemoteAddress().getAddress().getHostAddress());
		} else {
			send(exchange, 404, "text/plain", new byte[0]);
		}
	}

	/** Keeps the file of a multipart upload and answers uploadReply. */
	private void receive(HttpExchange exchange) throws IOException {
		byte[] raw = lastBody.get();
		String text = new String(raw, StandardCharsets.ISO_8859_1);
		int name = text.indexOf("filename=\"");
		int start = text.indexOf("\r\n\r\n", name) + 4;
		String boundary = exchange.getRequestHeaders().getFirst("Content-Type").replaceAll(".*boundary=", "");
		int end = text.indexOf("\r\n--" + boundary, start);
		if (name < 0 || end < 0) {
			send(exchange, 400, "text/plain", new byte[0]);
			return;
		}
		String fileName = text.substring(name + 10, text.indexOf('"', name + 10));
		received.put(fileName, java.util.Arrays.copyOfRange(raw, start, end));
		text(exchange, uploadReply);
	}

	/**
	 * A zip of a score file for each tag whose recording it holds: "MOSLQO,FILE", then the score
	 * and the recording's name. The score, 1 to 4.5, falls with low level and with clipping of the
	 * 16-bit samples.
	 */
	private byte[] scores(JSONArray tags) throws IOException, JSONException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (int i = 0; i < tags.length(); i++) {
				String tag = tags.getString(i);
				for (Map.Entry<String, byte[]> file : new ArrayList<Map.Entry<String, byte[]>>(received.entrySet())) {
					if (file.getKey().startsWith(tag) && file.getKey().endsWith(".wav")) {
						zip.putNextEntry(new ZipEntry(tag + ".mos.csv"));
						zip.write(("MOSLQO,FILE\n\r" + String.format(java.util.Locale.US, "%.2f", mos(file.getValue())) + ","
								+ file.getKey()).getBytes(StandardCharsets.UTF_8));
						zip.closeEntry();
						break;
					}
				}
			}
		}
		return bytes.toByteArray();
	}

	private static double mos(byte[] wav) {
		int samples = 0, clipped = 0;
		double sum = 0;
		for (int i = 44; i + 1 < wav.length; i += 2) {
			int v = (short) ((wav[i] & 0xff) | (wav[i + 1] << 8));
			sum += (double) v * v;
			clipped += Math.abs(v) >= 32000 ? 1 : 0;
			samples++;
		}
		if (samples == 0) {
			return 1.0;
		}
		double level = Math.min(1.0, Math.sqrt(sum / samples) / 3000.0);
		return 1.0 + 3.5 * level * (1.0 - (double) clipped / samples);
	}

	private File[] caseZips() {
		File[] zips = caseDir.listFiles((d, n) -> n.endsWith(".zip"));
		return zips == null ? new File[0] : zips;
	}

	/** A task zip: its Task.json naming its cases, which the case list serves. */
	private static byte[] taskZip(String id, String[] task) throws IOException, JSONException {
		JSONArray items = new JSONArray();
		for (int i = 1; i < task.length; i++) {
			items.put(new JSONObject().put("taskItemid", String.valueOf(i)).put("taskitemname", task[i].split("-")[1])
					.put("scriptitem", task[i]));
		}
		JSONObject json = new JSONObject().put("taskid", Long.parseLong(id)).put("taskname", task[0]).put("resultType", 1)
				.put("interval", 500).put("repeattimes", 1).put("excuteid", 1).put("heartbeat", 0).put("taskitem", items);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("Task.json"));
			zip.write(json.toString().getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return bytes.toByteArray();
	}

	private static void text(HttpExchange exchange, String reply) throws IOException {
		send(exchange, 200, "text/plain; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		} else {
			exchange.close();
		}
	}
}
