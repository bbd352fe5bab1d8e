// Stand-in for the host messaging client: thrown when a service cannot be had.
package com.ibm.collaboration.realtime.servicehub;

public class ServiceException extends Exception {
	public ServiceException(String message) {
		super(message);
	}
}
