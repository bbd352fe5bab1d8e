/*
 * Lets the platform build this adapter with no arguments, in which case it wraps a new
 * OrgMessageHandler.
 */
package kr.lanvalia.emateon.org;

import com.ibm.collaboration.realtime.messages.MessageHandler;

public class MessageHandlerAdapter extends
		com.ibm.collaboration.realtime.messages.MessageHandlerAdapter {

	public MessageHandlerAdapter(MessageHandler handler) {
		super(handler);
	}
	
	public MessageHandlerAdapter() {
		super(new OrgMessageHandler());
	}
}
