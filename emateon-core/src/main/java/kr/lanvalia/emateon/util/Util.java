/*
 * Static helpers around the host's ServiceHub: they look up the community and people services. A
 * ServiceException is printed to standard output and turned into a null result, so every caller
 * must allow for null. OpenBrowser hands a URL to the desktop.
 */
package kr.lanvalia.emateon.util;

import com.ibm.collaboration.realtime.community.Community;
import com.ibm.collaboration.realtime.community.CommunityService;
import com.ibm.collaboration.realtime.people.PeopleService;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import org.eclipse.swt.program.Program;

public class Util {

	/**
	 * The host's default community, or null when the service lookup throws.
	 */
	public static Community getDefaultCommunity() {
		try {
			CommunityService svc = (CommunityService)ServiceHub.getService(CommunityService.SERVICE_TYPE);
			return svc.getDefaultCommunity();
		} catch (ServiceException se) {
			System.out.println(se.getMessage());
			return null;
		}
	}

	/**
	 * Checks for null so that a failed community lookup gives a null id instead of throwing.
	 */
	public static String getDefaultCommunityId() {
		Community community = getDefaultCommunity();
		return community == null ? null : community.getId();
	}

	/**
	 * The host's Person for the id in the community; null when the service lookup throws.
	 */
	public static Person getPerson(String id, String communityId, boolean block) {
		try {
			PeopleService peopleSvc = (PeopleService)ServiceHub.getService(PeopleService.SERVICE_TYPE);
			// With block set, the lookup may wait for the host to resolve the person before
			// returning.
			return peopleSvc.getPerson(id, communityId, block);
		} catch (ServiceException se) {
			System.out.println(se.getMessage());
			return null;
		}
	}

	public static void OpenBrowser(String url) {
		// SWT opens the URL with the program the operating system associates with it, such as the
		// default browser.
		Program.launch(url);
	}
}
