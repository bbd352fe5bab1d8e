// Stand-in for the host messaging client: a name whose presence the host shows.
package com.ibm.rcp.realtime.livenames;

public interface LiveName {
	String getId();

	int getStatus();
}
