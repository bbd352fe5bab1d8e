// Stand-in for the host messaging client: hands each message to the handler's public
// handleMessage overload for its class, else to handleDefaultMessage.
package com.ibm.collaboration.realtime.messages;

import java.lang.reflect.InvocationTargetException;

public abstract class DefaultMessageHandler implements MessageHandler {
	public void handleMessage(Message message) {
		for (Class<?> type = message.getClass(); type != Message.class; type = type.getSuperclass()) {
			try {
				getClass().getMethod("handleMessage", type).invoke(this, message);
				return;
			} catch (NoSuchMethodException e) {
				// try the superclass
			} catch (IllegalAccessException | InvocationTargetException e) {
				throw new IllegalStateException(e);
			}
		}
		handleDefaultMessage(message);
	}

	public abstract void handleDefaultMessage(Message message);
}
