// Stand-in for the host messaging client: puts the host's person actions on a control's menu.
package com.ibm.rcp.realtime.livenames;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPartSite;

import com.ibm.collaboration.realtime.livenames.PersonSelection;
import com.ibm.collaboration.realtime.people.PeopleService;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

public class LiveNameContextMenu {
	private final List<MenuManager> managers = new ArrayList<>();

	public IMenuManager registerContextMenu(Control control, ISelectionProvider provider, IWorkbenchPartSite site) {
		MenuManager manager = new MenuManager();
		// Only one action, a conversation or an n-way invite, is put on the menu here; the host's
		// live-name menu carries more person actions.
		manager.add(new Action("Start a conversation") {
			public void run() {
				List<Person> people = new ArrayList<>();
				for (Object element : ((IStructuredSelection) provider.getSelection()).toList())
					if (element instanceof PersonSelection && ((PersonSelection) element).getLiveName() != null)
						people.add((Person) ((PersonSelection) element).getLiveName());
				try {
					PeopleService service = (PeopleService) ServiceHub.getService(PeopleService.SERVICE_TYPE);
					if (people.size() == 1)
						service.createConversation(people.get(0));
					else if (people.size() > 1)
						service.createNwayInvite(people.toArray(new Person[0]));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		control.setMenu(manager.createContextMenu(control));
		managers.add(manager);
		return manager;
	}

	public void dispose() {
		managers.forEach(MenuManager::dispose);
		managers.clear();
	}
}
