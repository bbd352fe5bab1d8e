// Stand-in for the host messaging client: knows the default community.
package com.ibm.collaboration.realtime.community;

public class CommunityService {
	public static final String SERVICE_TYPE = "com.ibm.collaboration.realtime.community.CommunityService";

	private final Community defaultCommunity = new Community("default");

	public Community getDefaultCommunity() {
		return defaultCommunity;
	}
}
