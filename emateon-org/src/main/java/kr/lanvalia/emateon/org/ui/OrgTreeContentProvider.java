/*
 * Feeds a JFace tree viewer with OrgBuddies nodes. The input is a Map whose first value becomes
 * the single root, and each node's children come from its child map. Parent lookup accepts either
 * a TreeItem or an OrgBuddies.
 */
package kr.lanvalia.emateon.org.ui;

import java.util.ArrayList;
import java.util.Map;

import kr.lanvalia.emateon.dispatcher.OrgBuddies;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.TreeItem;

public class OrgTreeContentProvider implements ITreeContentProvider {
	public void dispose() {
	}



	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	public Object[] getElements(Object inputSrc) {
		Map ob = (Map)inputSrc;
		
		// only the first entry of the map is shown as the root
		ArrayList elements =new ArrayList();
		// The map's iteration order decides which value becomes the root, and an empty map makes
		// next() throw NoSuchElementException.
		Object first =ob.values().iterator().next();
		elements.add(first);
		
		return elements.toArray();
	}
	
	public Object[] getChildren(Object inputSrc) {
		OrgBuddies ob = (OrgBuddies)inputSrc;
		// Children are shown in the iteration order of the child map's values.
		return ob.getChild().values().toArray();
	}

	public Object getParent(Object inputSrc) {
		if ( inputSrc instanceof TreeItem ) {
			TreeItem item = (TreeItem)inputSrc;
			
			// For a TreeItem this returns the containing Tree widget, not a parent item.
			return item.getParent();
		}
		
		if ( inputSrc instanceof OrgBuddies ) {
			OrgBuddies ob = (OrgBuddies)inputSrc;
			
			return ob.getParent();
		}
		
		// Any other object is treated as having no parent.
		return null;
	}

	public boolean hasChildren(Object inputSrc) {
		OrgBuddies ob = (OrgBuddies)inputSrc;
		return ob.hasChildren();
	}

}
