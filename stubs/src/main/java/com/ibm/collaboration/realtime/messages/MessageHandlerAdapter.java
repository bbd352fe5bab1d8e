// Stand-in for the host messaging client: what the host registers; passes its messages on.
package com.ibm.collaboration.realtime.messages;

public class MessageHandlerAdapter implements MessageHandler {
	private final MessageHandler handler;

	public MessageHandlerAdapter(MessageHandler handler) {
		this.handler = handler;
	}

	public void handleMessage(Message message) {
		handler.handleMessage(message);
	}
}
