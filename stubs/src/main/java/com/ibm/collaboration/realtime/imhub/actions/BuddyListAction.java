// Stand-in for the host messaging client: an action of the buddy list that listens to selections.
package com.ibm.collaboration.realtime.imhub.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;

public class BuddyListAction extends Action implements ISelectionChangedListener {
	public BuddyListAction(ISelectionProvider provider) {
		if (provider != null)
			provider.addSelectionChangedListener(this);
	}

	public void selectionChanged(SelectionChangedEvent event) {
		setEnabled(isEnabled());
	}
}
