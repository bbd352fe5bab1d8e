// Stand-in for the host messaging client: a community, and the user signed in to it.
package com.ibm.collaboration.realtime.community;

public class Community {
	private final String id;
	private String userName;
	private String password;

	public Community(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void signIn(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}
}
