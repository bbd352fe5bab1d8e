package kr.lanvalia.emateon.configure;

import com.ibm.collaboration.realtime.messages.DefaultMessageHandler;
import com.ibm.collaboration.realtime.messages.Message;

public class ConfigMessageHandler extends DefaultMessageHandler {
	public void handleDefaultMessage(Message message) {
		
	}

}
