// Stand-in for the mail and organisation servers, which can't be had here: serves the files of a
// data folder at /emateon/<file> and answers the login form at /names.nsf?Login. Reached through
// the JVM's proxy settings (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT).
package standin.web;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StandInWebServer {
	private static final String LOGIN_FORM = "<html><body><form method=\"post\" action=\"/names.nsf?Login\">"
			+ "<input name=\"Username\"><input type=\"password\" name=\"Password\"></form></body></html>";

	private final HttpServer server;
	private final Path dataDir;
	private final SecureRandom random = new SecureRandom();

	public StandInWebServer(int port, Path dataDir) throws IOException {
		this.dataDir = dataDir;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/emateon/", this::serveFile);
		server.createContext("/names.nsf", this::login);
	}

	/** Starts serving and returns the port. */
	public int start() {
		server.start();
		return server.getAddress().getPort();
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
		System.out.println("[web] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status
				+ (exchange.getResponseHeaders().containsKey("Set-Cookie") ? " (session cookie)" : ""));
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Arguments: the port (0 picks a free one) and the data folder. */
	public static void main(String[] args) throws IOException {
		int port = new StandInWebServer(Integer.parseInt(args[0]), Path.of(args[1])).start();
		System.out.println("[web] serving " + args[1] + " on 127.0.0.1:" + port);
	}
}
