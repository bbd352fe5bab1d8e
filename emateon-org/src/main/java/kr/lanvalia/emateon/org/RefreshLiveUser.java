/*
 * Registers the person members of an org group with the live-name service so that their presence
 * is tracked, and withdraws them again. Both methods work on a group: the node itself if it is a
 * group, or else its parent. Each person is keyed by its full-name field and the default community
 * id. refreshLiveUser also resolves and caches a missing Person on the node before watching it.
 * releaseLiveName calls ignore on the same keys, undoing the watches.
 */
package kr.lanvalia.emateon.org;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.rcp.realtime.livenames.LiveNameResolver;
import com.ibm.rcp.realtime.livenames.LiveNameService;

import java.util.Iterator;
import java.util.LinkedHashMap;

import kr.lanvalia.emateon.configure.conf.EmateOnConstant;
import kr.lanvalia.emateon.dispatcher.OrgBuddies;
import kr.lanvalia.emateon.util.Util;

public class RefreshLiveUser {
	
	public static final void refreshLiveUser(OrgBuddies org){
		
		OrgBuddies group = null;
		
		// A person node refreshes its whole group, which includes its siblings.
		if (org.isGroup()) group = org;
		else group = org.getParent();

		LinkedHashMap childs = group.getChild();
		LiveNameService liveSvc = null;
		LiveNameResolver liveNameResolver = null;
		try {                  
		  // The resolver is fetched here, once for the loop, whereas releaseLiveName fetches it
		  // again for each child.
		  liveSvc = (LiveNameService)ServiceHub.getService(LiveNameService.SERVICE_TYPE);
		  liveNameResolver = liveSvc.getLiveNameResolver();
		}catch(ServiceException se){
		  System.out.println(se.getMessage());
		}
		String comid = Util.getDefaultCommunityId();
		
		String id = null;
		Person person = null;
		Iterator ir = childs.values().iterator();
		while(ir.hasNext()){
			OrgBuddies child = (OrgBuddies)ir.next();
			// Subgroups are skipped, not descended into, so only direct person children are
			// watched.
			if (child.isGroup()) continue;
			person = child.getPerson();
			id = child.getFieldsValue(EmateOnConstant.PERSON_FULLNAME);
			
			// The Person is resolved once and stored on the node, so later refreshes reuse it.
			if (person == null) {
				person = Util.getPerson(id, comid, false);
				child.setPerson(person);
			}
			
		     // Every person child is watched, whether its Person was cached or was just resolved.
		     liveNameResolver.watch(id, comid);			
		}

	}

	/**
	 * A group releases each child in turn, reaching subgroups recursively; a person node stops
	 * watching each child of its parent, as refreshLiveUser watched them.
	 */
	public static final void releaseLiveName(OrgBuddies org){
		if (org == null) return;
		
		OrgBuddies group = null;
		
		if (org.isGroup()) group = org;
		else group = org.getParent();
		
		String comid = Util.getDefaultCommunityId();
		LinkedHashMap childs = group.getChild();
		
		Iterator ir = childs.values().iterator();
		while(ir.hasNext()){
			OrgBuddies child = (OrgBuddies)ir.next();
			if (org!=null){
				if (org.isGroup()) RefreshLiveUser.releaseLiveName(child);
				else {
					String id = child.getFieldsValue(EmateOnConstant.PERSON_FULLNAME);
					getLiveNameResolver().ignore(id, comid);
				}
			}
		}
	}

   /**
    * The service is looked up on every call; if ServiceHub throws, the message is printed and null
    * is returned.
    */
   private static LiveNameResolver getLiveNameResolver(){
	LiveNameService liveSvc = null;
	LiveNameResolver liveNameResolver = null;
	try {                  
	  liveSvc = (LiveNameService)ServiceHub.getService(LiveNameService.SERVICE_TYPE);
	  liveNameResolver = liveSvc.getLiveNameResolver();
	}catch(ServiceException se){
	  System.out.println(se.getMessage());
	}  
	return liveNameResolver;
  }
}
