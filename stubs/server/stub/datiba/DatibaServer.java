// Stand-in for the datiba server (loopback HTTP, data file stubs/server/datiba-data.json).
package stub.datiba;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the datiba server: answers the app's "<action>.action" form posts under /datiba/
 * on loopback from a data file of projects, banners, papers and users, and keeps its own state
 * (answered surveys, sign-ins per day, the SMS codes it issued, changed passwords and phones).
 * Every answer is the envelope {"result":..,"errorInfo":..,"data":..}. An SMS code is not sent
 * but printed, and issuedCode() tells it.
 * Run: java stub.datiba.DatibaServer PORT DATA_FILE
 */
public class DatibaServer {
	public static final String BASE_PATH = "/datiba/";

	private final JSONObject mData;
	private final Set<String> mAnswered = new HashSet<String>();
	private final Set<String> mSignIns = new HashSet<String>();
	private final Map<String, String> mCodes = new HashMap<String, String>();
	private final Map<String, Map<String, String>> mLastForms = new HashMap<String, Map<String, String>>();
	private final Map<String, Integer> mAnswerCounts = new HashMap<String, Integer>();
	/** Each submitted answer sheet: its form. */
	public final java.util.List<Map<String, String>> results = java.util.Collections.synchronizedList(new java.util.ArrayList<Map<String, String>>());
	/** File name to content of each network-test report zip it took (setOTS.action). */
	public final Map<String, byte[]> otsReports = java.util.Collections.synchronizedMap(new java.util.LinkedHashMap<String, byte[]>());
	private HttpServer mServer;

	public DatibaServer(File dataFile) throws IOException, JSONException {
		mData = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
	}

	/** Starts on 127.0.0.1 (port 0: any free port) and returns the base URL, ending in "/". */
	public String start(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext(BASE_PATH, this::handle);
		mServer.start();
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + BASE_PATH;
	}

	public void stop() {
		mServer.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String action = exchange.getRequestURI().getPath().substring(BASE_PATH.length()).replace(".action", "");
		byte[] raw = exchange.getRequestBody().readAllBytes();
		if (action.equals("setOTS")) {
			receiveReport(exchange, raw);
			return;
		}
		Map<String, String> form = parseForm(new String(raw, StandardCharsets.UTF_8));
		System.out.println("datiba stub: " + action + " " + form);
		if (action.equals(mData.optString("invitePage"))) {
			String uid = String.valueOf(exchange.getRequestURI().getQuery()).replace("uid=", "");
			send(exchange, "text/html", "<html><body><h1>答题吧</h1><p>好友 " + uid
					+ " 邀请您一起答问卷、赚积分。</p></body></html>");
			return;
		}
		JSONObject reply;
		try {
			reply = answer(action, form);
		} catch (JSONException e) {
			reply = envelope(1, "bad data: " + e.getMessage(), "");
		}
		if (reply == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		send(exchange, "application/json", reply.toString());
	}

	private static void send(HttpExchange exchange, String type, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The form of the last request of an action, as the server read it. */
	public synchronized Map<String, String> lastForm(String action) {
		return mLastForms.get(action);
	}

	synchronized JSONObject answer(String action, Map<String, String> form) throws JSONException {
		mLastForms.put(action, form);
		switch (action) {
		case "checkVersion":
			return ok(mData.getJSONObject("version"));
		case "getBannerInfo":
			return ok(mData.getJSONArray("banners"));
		case "getJsonProject":
			return ok(withAnswerCounts(mData.getJSONArray("projects")));
		case "getRecommendProject":
			return ok(withAnswerCounts(recommendedProjects()));
		case "queryScore": {
			JSONObject user = findUser("mobilePhone", form.get("mobilePhone"));
			return ok(user == null ? "0" : user.getString("score"));
		}
		case "isAgainAnswer": {
			boolean answered = mAnswered.contains(form.get("prCode") + "@" + form.get("uid"));
			return ok(new JSONObject().put("result", answered ? "1" : "0"));
		}
		case "getXmlPaper": {
			String paper = mData.getJSONObject("papers").optString(form.get("prCode"), null);
			if (paper == null) {
				return envelope(1, "问卷不存在", "");
			}
			return ok(paper.replace("<", "&lt;").replace(">", "&gt;").replace("'", "&quot;"));
		}
		case "submitResult": {
			if (!mData.getJSONObject("papers").has(String.valueOf(form.get("prCode")))) {
				return envelope(1, "问卷不存在", "");
			}
			if (form.get("uid") == null || form.get("uid").isEmpty()) {
				return envelope(2, "请登录", "");
			}
			boolean filled = form.get("resultField") != null && !form.get("resultField").isEmpty();
			if (filled) {
				mAnswered.add(form.get("prCode") + "@" + form.get("uid"));
				mAnswerCounts.merge(form.get("prCode"), 1, Integer::sum);
				results.add(form);
			}
			String result = new JSONObject().put("result", filled ? "1" : "0").toString();
			return ok(Base64.getEncoder().encodeToString(result.getBytes(StandardCharsets.UTF_8)));
		}
		case "login": {
			JSONObject user = findUser("mobilePhone", form.get("mobilePhone"));
			if (user == null || !user.getString("password").equals(form.get("password"))) {
				return envelope(1, "手机号或密码错误", "");
			}
			return ok(new JSONObject().put("userId", user.getString("userId"))
					.put("mobilePhone", user.getString("mobilePhone")).put("userType", user.getString("userType")));
		}
		case "signIn": {
			if (findUser("userId", form.get("uid")) == null) {
				return envelope(2, "未登录或需要重新登录", "");
			}
			if (!mSignIns.add(form.get("uid") + "@" + LocalDate.now())) {
				return envelope(1, "今天已经签到过了", "");
			}
			return ok("");
		}
		case "getAllTaskTagged": {
			JSONObject user = findUser("userId", form.get("uid"));
			if (user == null) {
				return envelope(2, "未登录或需要重新登录", "");
			}
			return ok(user.getJSONArray("participated"));
		}
		case "getSmsVerifyCode": {
			String code = String.format("%06d", new Random().nextInt(1000000));
			mCodes.put(form.get("mobilePhone"), code);
			System.out.println("datiba stub: SMS code for " + form.get("mobilePhone") + " is " + code);
			return ok("");
		}
		case "bindPhone": {
			JSONObject user = findUser("userId", form.get("uid"));
			if (user == null || !checkCode(form.get("mobilePhone"), form.get("verifyCode"))) {
				return envelope(117, "验证码错误", "");
			}
			user.put("mobilePhone", form.get("mobilePhone"));
			return ok("");
		}
		case "forgetPassword": {
			JSONObject user = findUser("mobilePhone", form.get("mobilePhone"));
			if (user == null) {
				return envelope(116, "该手机号尚未注册", "");
			}
			if (!checkCode(form.get("mobilePhone"), form.get("verifyCode"))) {
				return envelope(116, "验证码错误", "");
			}
			user.put("password", form.get("newPassword"));
			return ok("");
		}
		case "inviteFriend":
			return ok(mData.getString("invitePage"));
		default:
			return null;
		}
	}

	/** The last code issued to a number, as the phone would receive it. */
	public synchronized String issuedCode(String mobilePhone) {
		return mCodes.get(mobilePhone);
	}

	/** The issued code checks; "datiba" stands for a code that the Mob SMS service checked. */
	private boolean checkCode(String mobilePhone, String code) {
		return "datiba".equals(code) || (code != null && code.equals(mCodes.get(mobilePhone)));
	}

	private JSONArray recommendedProjects() throws JSONException {
		JSONArray codes = mData.getJSONArray("recommended");
		JSONArray projects = mData.getJSONArray("projects");
		JSONArray result = new JSONArray();
		for (int i = 0; i < projects.length(); i++) {
			JSONObject project = projects.getJSONObject(i);
			for (int j = 0; j < codes.length(); j++) {
				if (codes.getString(j).equals(project.getString("Pr_Code"))) {
					result.put(project);
				}
			}
		}
		return result;
	}

	/** The projects, each answer count raised by the answers it took. */
	private JSONArray withAnswerCounts(JSONArray projects) throws JSONException {
		JSONArray counted = new JSONArray();
		for (int i = 0; i < projects.length(); i++) {
			JSONObject project = new JSONObject(projects.getJSONObject(i).toString());
			int taken = mAnswerCounts.getOrDefault(project.getString("Pr_Code"), 0);
			project.put("Pr_AnswerCount", String.valueOf(Integer.parseInt(project.optString("Pr_AnswerCount", "0")) + taken));
			counted.put(project);
		}
		return counted;
	}

	/** Keeps the file of a multipart post of a network-test report. */
	private synchronized void receiveReport(HttpExchange exchange, byte[] raw) throws IOException {
		String text = new String(raw, StandardCharsets.ISO_8859_1);
		String boundary = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).replaceAll(".*boundary=", "");
		int name = text.indexOf("filename=\"");
		int start = text.indexOf("\r\n\r\n", Math.max(name, 0)) + 4;
		int end = text.indexOf("\r\n--" + boundary, start);
		if (name < 0 || end < 0) {
			send(exchange, "application/json", envelope(1, "没有文件", "").toString());
			return;
		}
		String fileName = new String(text.substring(name + 10, text.indexOf('"', name + 10)).getBytes(StandardCharsets.ISO_8859_1),
				StandardCharsets.UTF_8);
		otsReports.put(fileName, java.util.Arrays.copyOfRange(raw, start, end));
		System.out.println("datiba stub: setOTS " + fileName);
		send(exchange, "application/json", ok("").toString());
	}

	JSONObject findUser(String key, String value) throws JSONException {
		JSONArray users = mData.getJSONArray("users");
		for (int i = 0; value != null && i < users.length(); i++) {
			if (value.equals(users.getJSONObject(i).getString(key))) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	static JSONObject ok(Object data) {
		return envelope(0, "", data);
	}

	static JSONObject envelope(int result, String errorInfo, Object data) {
		try {
			return new JSONObject().put("result", result).put("errorInfo", errorInfo).put("data", data);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	public static void main(String[] args) throws Exception {
		DatibaServer server = new DatibaServer(new File(args[1]));
		System.out.println("datiba stub server at " + server.start(Integer.parseInt(args[0])));
	}
}
