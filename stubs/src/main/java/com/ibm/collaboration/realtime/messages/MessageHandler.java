// Stand-in for the host messaging client: receives the host's messages.
package com.ibm.collaboration.realtime.messages;

public interface MessageHandler {
	void handleMessage(Message message);
}
