// Stand-in for the OTS CTP server and its test targets (loopback HTTP).
package stub.ctp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the CTP server on loopback: it takes the remote tasks' state reports
 * (/ctp/device/updateDeviceByJson.do, kept in taskStates), tells a client its address
 * (/ctp/service/getClientIp.do), and is the test plug-ins' target: /ctp/test/download?bytes=N
 * sends N bytes, /ctp/test/upload takes a body and answers its size, /ctp/test/page?n=K is a
 * page of K KB.
 */
public class CtpServer {
	public final List<String> taskStates = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer mServer;

	/** Starts on 127.0.0.1 (port 0: any free port) and returns the port. */
	public int start(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/ctp/", this::handle);
		mServer.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		mServer.start();
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	private static long param(HttpExchange exchange, String name, long dflt) {
		for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
			if (pair.startsWith(name + "=")) {
				return Long.parseLong(pair.substring(name.length() + 1));
			}
		}
		return dflt;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] request;
		try (InputStream in = exchange.getRequestBody()) {
			request = in.readAllBytes();
		}
		if (path.equals("/ctp/test/download")) {
			long bytes = param(exchange, "bytes", 1024 * 1024);
			exchange.sendResponseHeaders(200, bytes);
			try (OutputStream out = exchange.getResponseBody()) {
				byte[] block = new byte[8192];
				for (long sent = 0; sent < bytes; sent += block.length) {
					out.write(block, 0, (int) Math.min(block.length, bytes - sent));
				}
			}
			return;
		}
		String reply;
		if (path.equals("/ctp/test/upload")) {
			reply = "{\"received\":" + request.length + "}";
		} else if (path.equals("/ctp/test/page")) {
			StringBuilder page = new StringBuilder("<html><body>");
			for (long i = param(exchange, "n", 8) * 1024; i > 0; i -= 64) {
				page.append("<p>OTS test page line of sixty-four characters, give or take.</p>");
			}
			reply = page.append("</body></html>").toString();
		} else if (path.equals("/ctp/device/updateDeviceByJson.do")) {
			taskStates.add(new String(request, StandardCharsets.UTF_8));
			System.out.println("ctp stub: task state " + taskStates.get(taskStates.size() - 1));
			reply = "{\"result\":\"ok\"}";
		} else if (path.equals("/ctp/service/getClientIp.do")) {
			reply = exchange.getRemoteAddress().getAddress().getHostAddress();
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
