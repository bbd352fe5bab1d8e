// Stand-in for the host messaging client: keeps which names the host watches for presence.
package com.ibm.rcp.realtime.livenames;

import java.util.HashSet;
import java.util.Set;

public class LiveNameResolver {
	private final Set<String> watched = new HashSet<>();

	public synchronized void watch(String name, String communityId) {
		watched.add(name + "::" + communityId);
	}

	public synchronized void ignore(String name, String communityId) {
		watched.remove(name + "::" + communityId);
	}

	public synchronized boolean isWatched(String name, String communityId) {
		return watched.contains(name + "::" + communityId);
	}
}
