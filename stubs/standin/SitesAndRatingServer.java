/*
 * Stand-in, for the tests, for the outside servers that the app reaches over HTTP: the sites of
 * the test suites and the rating service (rating.example/pk.do). Neither can be had here. It
 * listens on a loopback port; the app reaches it through the JVM's http.proxyHost and
 * http.proxyPort settings.
 */
package standin;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SitesAndRatingServer implements Closeable {
	private final ServerSocket server;
	private final int bodySize;
	/** The speeds that the rating service has been sent, by suite key. */
	private final Map<String, List<Double>> speeds = new HashMap<String, List<Double>>();

	/** Listens on loopback at port (0 takes a free one); every site answers bodySize bytes. */
	public SitesAndRatingServer(int port, int bodySize) throws IOException {
		this.bodySize = bodySize;
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread serving = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!server.isClosed()) {
					try (Socket client = server.accept()) {
						answer(client);
					} catch (IOException e) {
					}
				}
			}
		});
		serving.setDaemon(true);
		serving.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	@Override
	public void close() throws IOException {
		server.close();
	}

	/**
	 * Reads the request leniently: the target is whatever stands between the first and the last
	 * space of the request line, since the suites' URLs carry characters that strict parsers refuse.
	 */
	private void answer(Socket client) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
		String requestLine = in.readLine();
		if (requestLine == null || requestLine.indexOf(' ') == requestLine.lastIndexOf(' ')) {
			return;
		}
		String target = requestLine.substring(requestLine.indexOf(' ') + 1, requestLine.lastIndexOf(' '));
		for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
		}
		int query = target.indexOf('?');
		String path = query < 0 ? target : target.substring(0, query);
		byte[] body = path.endsWith("/pk.do")
				? Integer.toString(rate(target.substring(query + 1))).getBytes(StandardCharsets.ISO_8859_1)
				: new byte[bodySize];
		OutputStream out = client.getOutputStream();
		out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}

	/**
	 * The rating service: the whole percent of the speeds recorded earlier for key u that speed t
	 * beats (0 when none), after which t is recorded too.
	 */
	private int rate(String query) {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		double t = Double.parseDouble(params.get("t"));
		List<Double> recorded = speeds.get(params.get("u"));
		if (recorded == null) {
			recorded = new ArrayList<Double>();
			speeds.put(params.get("u"), recorded);
		}
		int beaten = 0;
		for (double s : recorded) {
			if (t > s) {
				beaten++;
			}
		}
		int percent = recorded.isEmpty() ? 0 : beaten * 100 / recorded.size();
		recorded.add(t);
		return percent;
	}
}
