/*
 * Ties instant-messaging connection events to the configuration. A connected message schedules the
 * HTTP login job, a disconnected message schedules the HTTP close job, and messages that reach the
 * default handler are ignored.
 */
package kr.lanvalia.emateon.configure;

import com.ibm.collaboration.realtime.messages.DefaultMessageHandler;
import com.ibm.collaboration.realtime.messages.Message;
import com.ibm.collaboration.realtime.messages.im.ImConnectedMessage;
import com.ibm.collaboration.realtime.messages.im.ImDisconnectedMessage;

import kr.lanvalia.emateon.configure.conf.Configuration;

public class ConfigMessageHandler extends DefaultMessageHandler {
	public void handleMessage(ImConnectedMessage message) {
		Configuration.getInstance().loginHttpMng();
	}

	public void handleMessage(ImDisconnectedMessage message) {
		Configuration.getInstance().closeHttpMng();
	}

	public void handleDefaultMessage(Message message) {
		
	}

}
