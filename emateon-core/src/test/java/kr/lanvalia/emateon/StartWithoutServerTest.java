/*
 * With no server started, Activator.start finds no config and prints that it is null. A login
 * afterwards then returns false instead of throwing.
 */
package kr.lanvalia.emateon;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import kr.lanvalia.emateon.http.LoginMgr;

import org.junit.jupiter.api.Test;

import standin.test.Ui;

class StartWithoutServerTest {
	@Test
	void withoutTheServerTheConfigIsNullAndTheLoginFails() throws Exception {
		Ui.out();
		Ui.proxy(1);
		new Activator().start(Ui.bundleContext());

		assertTrue(Ui.out().contains("EmateOnConstant::config is null"));
		assertFalse(LoginMgr.getInstance().login("hong", "secret"));
	}
}
