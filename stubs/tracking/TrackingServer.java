// Stand-in for the app maker's tracking web service and UDP tracking server, which can't be had here.
// HTTP: a form POST to .../mobileTracker with the right account and an IMEI_Number gets
// [{"mobileTracker":{"IP","Port","Interval","Message"}}], naming this server's own UDP socket.
// UDP: each datagram received is recorded and printed.
package tracking;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackingServer {
	public final List<String> imeis = Collections.synchronizedList(new ArrayList<>());
	public final List<String> datagrams = Collections.synchronizedList(new ArrayList<>());
	private final HttpServer http;
	private final DatagramSocket udp;

	public TrackingServer(int httpPort, int udpPort, String user, String password, String interval, String message)
			throws IOException {
		InetAddress local = InetAddress.getByName("127.0.0.1");
		udp = new DatagramSocket(udpPort, local);
		http = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
		http.createContext("/", exchange -> {
			Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String imei = form.get("IMEI_Number");
			if (!exchange.getRequestURI().getPath().endsWith("mobileTracker")) {
				reply(exchange, 404, "no such service");
			} else if (!user.equals(form.get("web_service_username")) || !password.equals(form.get("web_service_password"))) {
				reply(exchange, 403, "wrong account");
			} else if (imei == null || imei.isEmpty()) {
				reply(exchange, 400, "no IMEI_Number");
			} else {
				imeis.add(imei);
				reply(exchange, 200, "[{\"mobileTracker\":{\"IP\":\"127.0.0.1\",\"Port\":\"" + udp.getLocalPort()
						+ "\",\"Interval\":\"" + interval + "\",\"Message\":\"" + message.replace("\"", "\\\"") + "\"}}]");
			}
		});
		http.start();
		Thread receiver = new Thread(() -> {
			byte[] buf = new byte[1024];
			while (!udp.isClosed()) {
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				try {
					udp.receive(packet);
				} catch (IOException e) {
					return;
				}
				String line = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
				datagrams.add(line);
				System.out.println("[tracking server] received: " + line);
			}
		});
		receiver.setDaemon(true);
		receiver.start();
	}

	private static Map<String, String> parse(String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The base address the app's WebServiceUrl is pointed at. */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/service/";
	}

	public int udpPort() {
		return udp.getLocalPort();
	}

	public void close() {
		http.stop(0);
		udp.close();
	}

	/** Arguments: HTTP port, UDP port, user, password, interval (s), message. */
	public static void main(String[] args) throws IOException {
		TrackingServer server = new TrackingServer(Integer.parseInt(args[0]), Integer.parseInt(args[1]),
				args[2], args[3], args[4], args[5]);
		System.out.println("[tracking server] web service at " + server.url() + "mobileTracker, UDP on 127.0.0.1:"
				+ server.udpPort());
	}
}
