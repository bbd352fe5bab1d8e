/*
 * Reacts to expand and collapse events in the organization tree. On expand, each person child has
 * its Person looked up once and cached on its node, and is registered with the live-name resolver
 * so its presence is tracked. On collapse, every child is unregistered. Both paths record the
 * expanded state on the item's node, recount online users through the first child's parent, and
 * refresh the view.
 */
package kr.lanvalia.emateon.org.ui;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.rcp.realtime.livenames.LiveNameResolver;
import com.ibm.rcp.realtime.livenames.LiveNameService;

import kr.lanvalia.emateon.configure.conf.EmateOnConstant;
import kr.lanvalia.emateon.dispatcher.OrgBuddies;
import kr.lanvalia.emateon.org.OrgView;
import kr.lanvalia.emateon.util.Util;

import org.eclipse.swt.events.TreeAdapter;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.widgets.TreeItem;

public class OrgTreeAdapter extends TreeAdapter {

	public void treeExpanded(TreeEvent event) {
		TreeItem item = (TreeItem)event.item;
		// Both handlers assume each child item holds an OrgBuddies as its data.
		TreeItem[] childs = item.getItems();
		
		for ( int i = 0 ; i < childs.length; i++ ) {
			TreeItem child = childs[i];
			OrgBuddies buddy = (OrgBuddies)child.getData();
			
			if ( buddy.isPerson() ) {
			
				Person person = buddy.getPerson();
				
				String comid = Util.getDefaultCommunityId();
				// The full-name field is the key for lookup, watch and ignore, so collapse
				// unregisters with the same key that expand registered.
				String id 	 = buddy.getFieldsValue(EmateOnConstant.PERSON_FULLNAME);
				
				// The Person is resolved only the first time, and later expansions reuse the
				// cached one.
				if ( person == null ) {
					person = Util.getPerson(id, comid, false);
					buddy.setPerson(person);
				}

				// track presence of visible persons
				getLiveNameResolver().watch(id, comid);
			}
		}
		
		OrgBuddies dept = (OrgBuddies)item.getData();
		if ( dept != null ) {
			// hasBeenExpanded stays true after a collapse, while expanded is reset in
			// treeCollapsed.
			dept.setHasBeenExpanded(true);
			
			dept.setExpanded(true);
		}
		
		// An item with no children has no node from which to reach the parent group.
		if ( childs.length > 0 )
			calculateOnlineUser((OrgBuddies)childs[0].getData());
		
		OrgView.refreshTree();
	}

	public void treeCollapsed(TreeEvent event) {
		TreeItem item = (TreeItem)event.item;
		TreeItem[] childs = item.getItems();
		
		String comid = Util.getDefaultCommunityId();
		
		// Unlike the expand path, this loop does not check isPerson, so every child gets an ignore
		// call.
		for ( int i = 0 ; i < childs.length; i++ ) {
			TreeItem child = childs[i];
			OrgBuddies buddy = (OrgBuddies)child.getData();
			String id 	 = buddy.getFieldsValue(EmateOnConstant.PERSON_FULLNAME);
			getLiveNameResolver().ignore(id, comid);
		}
		
		OrgBuddies dept = (OrgBuddies)item.getData();
		if ( dept != null ) 
			dept.setExpanded(false);
		
		if ( childs.length > 0 )
			calculateOnlineUser((OrgBuddies)childs[0].getData());

		
		OrgView.refreshTree();
	}
	
	/**
	 * Moves from a child node up to its parent and recounts online users only when that parent is
	 * a group.
	 */
	private void calculateOnlineUser(OrgBuddies org) {
		OrgBuddies parent = org.getParent();
		
		if ( parent.isGroup() )
			parent.calculateOnlineUser();
	}
	
	/**
	 * The service is looked up from the ServiceHub on every call. On a ServiceException the
	 * message is printed and null is returned.
	 */
	public LiveNameResolver getLiveNameResolver() {
		LiveNameService liveSvc = null;
		LiveNameResolver liveNameResolver = null;
		try {
			liveSvc = (LiveNameService)ServiceHub.getService(LiveNameService.SERVICE_TYPE);
			liveNameResolver = liveSvc.getLiveNameResolver();
		} catch (ServiceException se) {
			System.out.println(se.getMessage());
		}
		
		return liveNameResolver;
	}
	
}
