// Stand-in for the host messaging client: the live-name resolver, context menu and action filter.
package com.ibm.rcp.realtime.livenames;

import org.eclipse.ui.IActionFilter;

import com.ibm.collaboration.realtime.livenames.PersonSelection;

public class LiveNameService {
	public static final String SERVICE_TYPE = "com.ibm.rcp.realtime.livenames.LiveNameService";

	private final LiveNameResolver resolver = new LiveNameResolver();

	public LiveNameResolver getLiveNameResolver() {
		return resolver;
	}

	public LiveNameContextMenu createLiveNameContextMenu() {
		return new LiveNameContextMenu();
	}

	public IActionFilter getLiveNameActionFilter(String context) {
		return (target, name, value) -> target instanceof PersonSelection;
	}
}
