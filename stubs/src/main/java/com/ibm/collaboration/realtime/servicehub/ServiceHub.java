// Stand-in for the host messaging client: hands out its one service of each type.
package com.ibm.collaboration.realtime.servicehub;

import java.util.Map;

import com.ibm.collaboration.realtime.community.CommunityService;
import com.ibm.collaboration.realtime.people.PeopleService;
import com.ibm.rcp.realtime.livenames.LiveNameService;
import com.ibm.rcp.realtime.livenames.ui.BusinessCardService;

public class ServiceHub {
	/**
	 * Only these four types resolve here; any other throws ServiceException, though the host's hub
	 * offers many more services.
	 */
	private static final Map<String, Object> SERVICES = Map.of(
			CommunityService.SERVICE_TYPE, new CommunityService(),
			PeopleService.SERVICE_TYPE, new PeopleService(),
			LiveNameService.SERVICE_TYPE, new LiveNameService(),
			BusinessCardService.SERVICE_TYPE, new BusinessCardService());

	public static Object getService(String type) throws ServiceException {
		Object service = SERVICES.get(type);
		if (service == null)
			throw new ServiceException("No service of type " + type);
		return service;
	}
}
