package kr.lanvalia.emateon.http;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import kr.lanvalia.emateon.configure.conf.EmateOnConstant;

/**
 * The one web session with the server that config.xml names.
 */
public class LoginMgr {
	private static LoginMgr INSTANCE = new LoginMgr();

	private String sessionCookie = null;

	private LoginMgr() {
	}

	public static LoginMgr getInstance() {
		return INSTANCE;
	}

	/**
	 * Posts the user name and password to the login form and keeps the session cookie. A refused
	 * login keeps none.
	 */
	public synchronized boolean login(String userName, String password) {
		EmateOnConstant conf = EmateOnConstant.getInstance();
		String protocol = "".equals(conf.getLOGIN_PROTOCOL()) ? conf.DEFAULT_PROTOCOL : conf.getLOGIN_PROTOCOL();
		sessionCookie = null;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(protocol, conf.getLOGIN_HOST(), conf.getLOGIN_PORT(), EmateOnConstant.LOGON_ACTION);
			conn = (HttpURLConnection)url.openConnection();
			conn.setConnectTimeout(conf.getCONNECTION_TIMEOUT());
			conn.setReadTimeout(conf.getSOCKET_TIMEOUT());
			conn.setInstanceFollowRedirects(false);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			String form = "Username=" + URLEncoder.encode(userName, StandardCharsets.UTF_8)
					+ "&Password=" + URLEncoder.encode(password, StandardCharsets.UTF_8);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
			conn.getResponseCode();
			// header names are case-insensitive
			for (int i = 1; conn.getHeaderFieldKey(i) != null; i++) {
				String value = conn.getHeaderField(i);
				if ("Set-Cookie".equalsIgnoreCase(conn.getHeaderFieldKey(i)) && value.startsWith(EmateOnConstant.SESSION_COOKIE_PREFIX))
					sessionCookie = value.split(";")[0];
			}
		} catch (IOException e) {
			System.out.println("LoginMgr::" + e);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return sessionCookie != null;
	}

	public synchronized String getSessionCookie() {
		return sessionCookie;
	}

	/**
	 * Drops the session; without one it does nothing.
	 */
	public synchronized void close() {
		sessionCookie = null;
	}
}
