/*
 * Starts the Activator against the test server and checks that config.xml is fetched and its
 * values land in EmateOnConstant. It then checks that a login with those values succeeds and that
 * stopping the activator leaves no session cookie behind.
 */
package kr.lanvalia.emateon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import kr.lanvalia.emateon.configure.conf.EmateOnConstant;
import kr.lanvalia.emateon.http.LoginMgr;

import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;

import standin.test.Ui;

class StartTest {
	@Test
	void startLoadsTheServerConfigurationAndStopClosesTheSession() throws Exception {
		Ui.out();
		Ui.startServer(Path.of("stubs/data"));
		BundleContext context = Ui.bundleContext();
		Activator activator = new Activator();
		activator.start(context);

		EmateOnConstant conf = EmateOnConstant.getInstance();
		// The config is fetched over https even though the protocol it sets for login is http.
		assertTrue(Ui.out().contains("[web] GET https://msg.company.example/emateon/config.xml -> 200"));
		assertEquals("msg.company.example", conf.getLOGIN_HOST());
		assertEquals("company.example", conf.getLOGIN_DOMAIN());
		assertEquals(80, conf.getLOGIN_PORT());
		assertEquals("http", conf.getLOGIN_PROTOCOL());
		assertEquals(5000, conf.getCONNECTION_TIMEOUT());
		assertEquals(5000, conf.getSOCKET_TIMEOUT());
		assertEquals("Hanbit", conf.getORG_CERTIFICATE());
		assertTrue(conf.isSMS());

		// This login posts to the host, port and protocol read above.
		assertTrue(LoginMgr.getInstance().login("hong", "secret"));
		activator.stop(context);
		// The check runs straight after stop without waiting, so stop must already have cleared
		// the cookie.
		assertNull(LoginMgr.getInstance().getSessionCookie());
	}
}
