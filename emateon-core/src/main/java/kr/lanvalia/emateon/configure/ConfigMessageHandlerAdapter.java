/*
 * Adapter that hands framework messages to a MessageHandler. The no-argument constructor supplies
 * a ConfigMessageHandler, so connect and disconnect events reach the configuration's HTTP jobs.
 */
package kr.lanvalia.emateon.configure;

import com.ibm.collaboration.realtime.messages.MessageHandler;
import com.ibm.collaboration.realtime.messages.MessageHandlerAdapter;

public class ConfigMessageHandlerAdapter extends MessageHandlerAdapter {
	
	public ConfigMessageHandlerAdapter() {
		this(new ConfigMessageHandler());
    }
    public ConfigMessageHandlerAdapter(MessageHandler msgHandler) {
        super(msgHandler);
    }
}
