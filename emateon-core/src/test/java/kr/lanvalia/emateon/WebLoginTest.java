/*
 * Starts the test server once for the class, then drives ConfigMessageHandlerAdapter with the
 * host's connection messages. A connected message logs in with the default community's name and
 * password, and a disconnected message drops the session. Both take effect asynchronously, so the
 * test spins the event loop until the cookie changes.
 */
package kr.lanvalia.emateon;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import com.ibm.collaboration.realtime.messages.MessageHandler;
import com.ibm.collaboration.realtime.messages.im.ImConnectedMessage;
import com.ibm.collaboration.realtime.messages.im.ImDisconnectedMessage;

import kr.lanvalia.emateon.configure.ConfigMessageHandlerAdapter;
import kr.lanvalia.emateon.http.LoginMgr;
import kr.lanvalia.emateon.util.Util;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.test.Ui;

class WebLoginTest {
	@BeforeAll
	static void startServer() throws Exception {
		Ui.out();
		Ui.startServer(Path.of("stubs/data"));
	}

	@Test
	void connectedMessageLogsInAndDisconnectedMessageDropsTheSession() {
		// Signing in gives the default community the user name and password that LoadHttpJob
		// reads.
		Util.getDefaultCommunity().signIn("hong", "secret");
		MessageHandler adapter = new ConfigMessageHandlerAdapter();

		adapter.handleMessage(new ImConnectedMessage());
		Ui.spinUntil(() -> LoginMgr.getInstance().getSessionCookie() != null);
		// LoginMgr keeps only the name=value part before the first ';' of the matching Set-Cookie
		// header.
		assertTrue(LoginMgr.getInstance().getSessionCookie().startsWith("DomAuthSessId="));
		assertTrue(Ui.out().contains("POST http://msg.company.example:80/names.nsf?Login -> 200 (session cookie)"));

		adapter.handleMessage(new ImDisconnectedMessage());
		Ui.spinUntil(() -> LoginMgr.getInstance().getSessionCookie() == null);
	}

	@Test
	void aLoginWithoutPasswordKeepsNoSession() {
		// login clears the cookie before it posts, so this holds even if the other test left a
		// session behind.
		assertFalse(LoginMgr.getInstance().login("hong", ""));
		assertNull(LoginMgr.getInstance().getSessionCookie());
	}
}
