/*
 * Handles the host's message types through overloaded handleMessage methods. Connect and
 * disconnect messages fire OrgBuddies' connection-state events, a person status message passes its
 * Person to the online-count event, and every other message is dropped by an empty default
 * handler.
 */
package kr.lanvalia.emateon.org;

import com.ibm.collaboration.realtime.messages.DefaultMessageHandler;
import com.ibm.collaboration.realtime.messages.Message;
import com.ibm.collaboration.realtime.messages.im.ImConnectedMessage;
import com.ibm.collaboration.realtime.messages.im.ImDisconnectedMessage;
import com.ibm.collaboration.realtime.messages.im.ImPersonStatusMessage;

import kr.lanvalia.emateon.dispatcher.OrgBuddies;

/**
 * Turns the host's connection and presence messages into the events that OrgView handles.
 */
public class OrgMessageHandler extends DefaultMessageHandler {
	public void handleMessage(ImConnectedMessage message) {
		OrgBuddies.firePropertyChangeConnectionState();
	}

	public void handleMessage(ImDisconnectedMessage message) {
		OrgBuddies.firePropertyChangeDisConnectionState();
	}

	public void handleMessage(ImPersonStatusMessage message) {
		// The Person from the message is handed on so that its group's online count can be
		// updated.
		OrgBuddies.firePropertyChangeOnlineCount(message.getPerson());
	}

	public void handleDefaultMessage(Message message) {
	}
}
