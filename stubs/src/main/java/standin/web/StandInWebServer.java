// Stand-in for the mail and organisation servers, which can't be had here: serves the files of a
// data folder at /emateon/<file> and answers the login form at /names.nsf?Login, over http and over
// https with the certificate of standin.p12. Reached through the JVM's proxy settings
// (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT, the same for https.*), and a JVM that trusts
// that certificate (-Djavax.net.ssl.trustStore=stubs/src/main/resources/standin.p12).
package standin.web;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class StandInWebServer {
	private static final String LOGIN_FORM = "<html><body><form method=\"post\" action=\"/names.nsf?Login\">"
			+ "<input name=\"Username\"><input type=\"password\" name=\"Password\"></form></body></html>";

	private final HttpServer server;
	private final HttpsServer secure;
	private final ServerSocket proxy;
	private final Path dataDir;
	private final SecureRandom random = new SecureRandom();

	public StandInWebServer(int port, Path dataDir) throws Exception {
		this.dataDir = dataDir;
		InetAddress loopback = InetAddress.getLoopbackAddress();
		server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
		secure = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
		secure.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		for (HttpServer each : List.of(server, secure)) {
			each.createContext("/emateon/", this::serveFile);
			each.createContext("/names.nsf", this::login);
		}
		proxy = new ServerSocket(port, 50, loopback);
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = "standin".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = StandInWebServer.class.getResourceAsStream("/standin.p12")) {
			keys.load(in, password);
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		return context;
	}

	/** Starts serving and returns the port of the proxy. */
	public int start() {
		server.start();
		secure.start();
		daemon(() -> {
			while (true) {
				try {
					Socket client = proxy.accept();
					daemon(() -> relay(client));
				} catch (IOException e) {
					return;
				}
			}
		});
		return proxy.getLocalPort();
	}

	private static Thread daemon(Runnable work) {
		Thread thread = new Thread(work);
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	/** Does a proxy's part: a CONNECT opens a tunnel to the https server, any other request goes to the http one. */
	private void relay(Socket client) {
		try (client) {
			InputStream in = client.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			for (int last = 0; last != 0x0D0A0D0A; ) {
				int b = in.read();
				if (b < 0)
					return;
				head.write(b);
				last = last << 8 | b;
			}
			boolean connect = head.toString(StandardCharsets.ISO_8859_1).startsWith("CONNECT ");
			try (Socket target = new Socket(proxy.getInetAddress(), (connect ? secure : server).getAddress().getPort())) {
				if (connect)
					client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				else
					target.getOutputStream().write(head.toByteArray());
				Thread back = daemon(() -> {
					try {
						target.getInputStream().transferTo(client.getOutputStream());
						client.shutdownOutput();
					} catch (IOException e) {
						// either side closed
					}
				});
				in.transferTo(target.getOutputStream());
				target.shutdownOutput();
				back.join();
			}
		} catch (IOException | InterruptedException e) {
			// either side closed
		}
	}

	private void serveFile(HttpExchange exchange) throws IOException {
		Path file = dataDir.resolve(Path.of(exchange.getRequestURI().getPath()).getFileName().toString());
		if (Files.isRegularFile(file))
			answer(exchange, 200, Files.readAllBytes(file), "application/xml; charset=UTF-8");
		else
			answer(exchange, 404, new byte[0], "text/plain");
	}

	private void login(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] field = pair.split("=", 2);
			if (field.length == 2)
				form.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8), URLDecoder.decode(field[1], StandardCharsets.UTF_8));
		}
		// Any non-empty user name and password sign in here and get a fresh random session cookie;
		// a real login checks the pair and refuses wrong ones.
		if ("POST".equals(exchange.getRequestMethod()) && "Login".equals(exchange.getRequestURI().getQuery())
				&& !form.getOrDefault("Username", "").isEmpty() && !form.getOrDefault("Password", "").isEmpty()) {
			byte[] id = new byte[16];
			random.nextBytes(id);
			exchange.getResponseHeaders().add("Set-Cookie", "DomAuthSessId=" + HexFormat.of().formatHex(id) + "; Path=/");
			answer(exchange, 200, "Signed in".getBytes(StandardCharsets.UTF_8), "text/plain");
		} else {
			answer(exchange, 200, LOGIN_FORM.getBytes(StandardCharsets.UTF_8), "text/html");
		}
	}

	private void answer(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
		String scheme = exchange.getHttpContext().getServer() == secure ? "https://" + exchange.getRequestHeaders().getFirst("Host") : "";
		System.out.println("[web] " + exchange.getRequestMethod() + " " + scheme + exchange.getRequestURI() + " -> " + status
				+ (exchange.getResponseHeaders().containsKey("Set-Cookie") ? " (session cookie)" : ""));
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Arguments: the port (0 picks a free one) and the data folder. */
	public static void main(String[] args) throws Exception {
		int port = new StandInWebServer(Integer.parseInt(args[0]), Path.of(args[1])).start();
		System.out.println("[web] serving " + args[1] + " on 127.0.0.1:" + port);
	}
}
