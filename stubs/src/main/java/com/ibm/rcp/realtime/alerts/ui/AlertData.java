// Stand-in for the host messaging client: what an alert carries.
package com.ibm.rcp.realtime.alerts.ui;

public class AlertData {
	private final String message;
	private final String senderId;

	public AlertData(String message, String senderId) {
		this.message = message;
		this.senderId = senderId;
	}

	public String getMessage() {
		return message;
	}

	public String getSenderId() {
		return senderId;
	}
}
