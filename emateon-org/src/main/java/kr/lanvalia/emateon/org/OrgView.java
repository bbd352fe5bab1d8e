/*
 * An Eclipse view that shows the organization chart as a tree under a search box and reacts to
 * OrgBuddies property events. init registers the view as a listener and dispose removes it, while
 * createPartControl builds the controls, listeners and live-name context menu. The parent
 * composite, tree, search control and connection flag are static, so static calls such as
 * reloadTree act on the last built view and do nothing before one exists. Double-click opens a
 * chat or a multi-person invite, hovering shows a business card, and "onlineuser" events start a
 * background recount of online users.
 */
package kr.lanvalia.emateon.org;

import com.ibm.collaboration.realtime.messages.im.ImMessage;
import com.ibm.collaboration.realtime.people.PeopleService;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.rcp.realtime.livenames.LiveNameContextMenu;
import com.ibm.rcp.realtime.livenames.LiveNameService;

import java.util.Iterator;
import java.util.Map;

import kr.lanvalia.emateon.configure.conf.EmateOnConstant;
import kr.lanvalia.emateon.dispatcher.Broker;
import kr.lanvalia.emateon.dispatcher.IOrgBuddiesListener;
import kr.lanvalia.emateon.dispatcher.OrgBuddies;
import kr.lanvalia.emateon.org.search.PeopleFullNameSearchHandler;
import kr.lanvalia.emateon.org.ui.OrgTreeAdapter;
import kr.lanvalia.emateon.org.ui.OrgTreeControl;
import kr.lanvalia.emateon.org.ui.SearchControl;
import kr.lanvalia.emateon.util.Util;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

public class OrgView extends ViewPart implements IOrgBuddiesListener {
	private static Composite parent = null;
	private static SearchControl search = null;
	private static OrgTreeControl orgTree = null;
	private IMenuManager menuMgr = null;
	private static boolean isConnected = false;

	private static boolean isCreateComposite = false;

	/**
	 * Set by the constructor to the most recently created view; getInstance returns null until one
	 * is created.
	 */
	private static OrgView INSTANCE = null;

	public OrgView() {
		INSTANCE = this;
	}

	public static OrgView getInstance() {
		return INSTANCE;
	}

	public void init(IViewSite viewSite) throws PartInitException {
		// Registered here and removed in dispose, so the view gets connect, disconnect, onlineuser
		// and refresh events for its whole life, including before its controls exist.
		OrgBuddies.addPropertyChangeListener(this);

		super.init(viewSite);
	}

	public void createPartControl(Composite comp) {
		parent = comp;
	    parent.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		createControl();
	}

	public void createControl() {
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		
		// One column with no margins or spacing, so the search box sits directly on top of the
		// tree.
		parent.setLayout(gridLayout);
		parent.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL |
				GridData.GRAB_HORIZONTAL | GridData.FILL_HORIZONTAL
				| GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL
				| GridData.FILL_VERTICAL));

		search = new SearchControl(parent);
		orgTree = new OrgTreeControl(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		//조직도 그리기
		orgTree.expandToRoot();

		addListener();

		createContextMenu();

		// Must run after the tree is built, because the search control is given the tree's viewer.
		search.setInput(orgTree.getTreeViewer());

		isCreateComposite = true;
	}

	/**
	 * If any step throws, the remaining setup is skipped and the exception is ignored, so the view
	 * still opens but lacks the later menu hooks.
	 */
	private void createContextMenu() {
		try {
			LiveNameService svc = (LiveNameService) ServiceHub.getService(LiveNameService.SERVICE_TYPE);
			LiveNameContextMenu liveNamesMenu = svc.createLiveNameContextMenu();
			// Kept in a field because the selection listener below disposes this manager and
			// replaces it.
			menuMgr = liveNamesMenu.registerContextMenu(orgTree.getTreeViewer().getTree(), orgTree.getTreeViewer(), this.getSite());

			orgTree.getTreeViewer().addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {

					// An empty selection leaves the current menu as it is.
					if (event.getSelection().isEmpty()) {

						return;
					}

					if (event.getSelection() instanceof IStructuredSelection) {
						IStructuredSelection selection = (IStructuredSelection) event.getSelection();

						Iterator iterator = selection.iterator();
						while (iterator.hasNext()) {
							OrgBuddies org = (OrgBuddies) iterator.next();
							// Elements are handled in order: a group disposes the current menu,
							// and a person disposes it and registers a new one. With several items
							// selected, the last one decides whether a live menu is left.
							if (org.isGroup()) {
								if (liveNamesMenu != null) {
									menuMgr.dispose();
								}
							} else {

								// the menu of the previous selection goes before a new one is made
								menuMgr.dispose();
								menuMgr = liveNamesMenu.registerContextMenu(orgTree.getTreeViewer().getTree(), orgTree.getTreeViewer(), OrgView.this.getSite());
							}
						}

						return;
					}
				}
			});
			orgTree.appendListener(EmateOnConstant.LISTENER_DISPOSE, new DisposeListener() {

				public void widgetDisposed(DisposeEvent e) {
					// Releases the live-name menu when the tree widget is disposed.
					liveNamesMenu.dispose();

				}
			});

			menuMgr.addMenuListener(new IMenuListener() {
				public void menuAboutToShow(IMenuManager manager) {

					// Empties the menu just before it shows when the selection holds no people, so
					// selecting only groups gives no entries.
					OrgBuddies[] orgs = orgTree.getSelectionPersonOnly();

					if (orgs.length < 1) {
						manager.removeAll();
					} else if (orgs == null) {
						manager.removeAll();
					}
				}
			});
		} catch (Exception e1) {
		}
	}
	
	/**
	 * Both methods do nothing until createPartControl has built the tree, which reads the chart
	 * then.
	 */
	public static void refreshTree() {
		if (orgTree != null) orgTree.refreshTree();
	}
	public static void reloadTree() {
		if (orgTree != null) orgTree.reloadTree();
	}

	
	/**
	 * 연결 상태가 바뀔때 Callback
	 * @param message
	 * @param isConn
	 */
	public static void handleConnectionStatusChange(ImMessage message, boolean isConn) {
		// Only a change to connected reloads the tree; a disconnect just records the flag.
		isConnected = isConn;
		if(isConn) {
			reloadTree();
		}
	}
	
	public void handleOnlineUserCount(OrgBuddies org) {
		// A system job is kept out of the user's progress views, and the recount starts after
		// EmateOnConstant.DEFAULT_DELAY_TIME milliseconds.
		CalOnlineUser cou = new CalOnlineUser(org);
		cou.setSystem(true);
		cou.schedule(EmateOnConstant.DEFAULT_DELAY_TIME);
	}
	
	private void addListener() {
		orgTree.appendListener(EmateOnConstant.LISTENER_TREE, new OrgTreeAdapter());
		orgTree.appendListener(EmateOnConstant.LISTENER_SELECTION, new SelectionAdapter() {
			public void widgetSelected(SelectionEvent se) {
				// Records the clicked tree item through a static setter on OrgTreeControl.
				OrgTreeControl.setSelectTreeItem((TreeItem) se.item);
			}
		});
		// Double Click 시 Conversation 생성
		orgTree.appendListener(EmateOnConstant.LISTENER_MOUSEDADAPTER, new IDoubleClickListener() {

			public void doubleClick(DoubleClickEvent event) {
				OrgBuddies[] orgs = orgTree.getSelectionPersonOnly();
				// Only person entries are returned, so double-clicking when only groups are
				// selected does nothing.
				if (orgs.length < 1)
					return;

				try {
					PeopleService peopleSvc = (PeopleService) ServiceHub.getService(PeopleService.SERVICE_TYPE);

					// With two or more people selected, all of them get one n-way invite instead
					// of separate conversations.
					if (orgs.length > 1) {
						Person[] persons = new Person[orgs.length];

						for (int i = 0; i < orgs.length; i++) {
							persons[i] = orgs[i].getPerson();
						}
						
						peopleSvc.createNwayInvite(persons);
						
					} else {

						Person person = orgs[0].getPerson();
						// If the entry has no Person, one is looked up by its full-name field in
						// the default community and stored back on the entry, so later
						// double-clicks skip the lookup.
						if(person == null) {
							System.out.println("Person 객체를 다시 할당합니다.");
							String comid = Util.getDefaultCommunityId();
							String id = orgs[0].getFieldsValue(EmateOnConstant.PERSON_FULLNAME);
							person = Util.getPerson(id, comid, false);
							orgs[0].setPerson(person);
						}
						// 상태 확인
						if(person.getStatus() == 0) {
							// A status of 0 is treated as unreachable: the user gets a notice and
							// no conversation is created.
							String uname = orgs[0].getDisplayName();
							StringBuffer msg = new StringBuffer( uname + "이(가) 현재 대화할 수 없습니다.");
							msg.append( uname + "이(가) 사용 가능하게 되면");
							msg.append("다시 시도할 수 있습니다.");
							MessageDialog.openInformation(null,"Sametime", msg.toString());
							return;
						}

						peopleSvc.createConversation(person);
					}
				} catch (ServiceException e) {
					e.printStackTrace();
				}
			}
		});

		// MouseHover 일때 Live Name 과 Presence 를 동시에 보여줌.
		orgTree.appendListener(EmateOnConstant.LISTENER_MOUSETRACK, new MouseTrackAdapter() {

			public void mouseHover(MouseEvent event) {
				// Any open card is hidden before each hover is handled, so at most one card is
				// shown.
				orgTree.getHoverBizCard().hideNow();
				Tree tree = (Tree) event.getSource();

				if (tree instanceof Tree) {
					Point point = new Point(event.x, event.y);

					// Returns the item under the mouse, or null over empty space, in which case
					// nothing is shown.
					TreeItem item = tree.getItem(point);
					if (item != null) {
						OrgBuddies org = (OrgBuddies) item.getData();
						// Group 은 정보를 보여주지 않는다.
						if (org.isPerson() && org.getPerson() != null) {
							// When the hovered person's ID matches the one stored on the tree
							// control, the card is hidden instead of shown.
							if(org.getPerson().getId() == orgTree.getHpersonID()) {
								orgTree.getHoverBizCard().hide();
							} else {
								orgTree.getHoverBizCard().setLiveName(org.getPerson());
								
								Rectangle recItem = item.getBounds();
								// The card is anchored at the top-right corner of the item,
								// converted to screen coordinates.
								Point screenPoint = tree.toDisplay((recItem.x+recItem.width),recItem.y);
								Rectangle displayBounds = Display.getDefault().getPrimaryMonitor().getBounds();
								Rectangle shellBounds = orgTree.getHoverBizCard().getShell().getBounds();
								// If the card would run past the primary monitor's width, it is
								// moved to the left of the item. For example, with a 1920-wide
								// display, the anchor at x 1700 and a 300-wide card, 2000 > 1920,
								// so x moves left by the item width + 330.
								if (screenPoint.x+shellBounds.width > displayBounds.width)
									screenPoint.x -= ( recItem.width + shellBounds.width+30);
								orgTree.getHoverBizCard().show(screenPoint);
						
							}
						}
					}
				}
			}

			public void mouseExit(MouseEvent event) {
				// Leaving the tree hides the card and clears the stored hover ID.
				orgTree.getHoverBizCard().hideNow();
				orgTree.setHpersonID(null);
			}

			public void mouseEnter(MouseEvent event) {
				orgTree.getHoverBizCard().hideNow();
				// Entering the tree also hides the card and clears the stored hover ID.
				orgTree.setHpersonID(null);
				
			}
		});
	}

	public void setFocus() {

	}

	public void dispose() {
		OrgBuddies.removePropertyChangeListener(this);
		super.dispose();
	}

	public void handleBuddyPropertyChange(OrgBuddies org, String property) {
		// Any other property name is ignored; connect and disconnect do not use the org argument.
		if ("connect".equals(property)) {
			handleConnectionStatusChange(null, true);
		} else if ("disconnect".equals(property)) {
			handleConnectionStatusChange(null, false);
		} else if ("onlineuser".equals(property)) {
			// Goes through getInstance, so the job is scheduled by the most recently created view.
			getInstance().handleOnlineUserCount(org);
		} else if ("refresh".equals(property)) {
			refreshTree();
		}

	}
	
	/**
	 * A background job that finds the event's person in the broker's organization map, recounts
	 * the online users of that person's parent group and refreshes the tree.
	 */
	private class CalOnlineUser extends Job {
		OrgBuddies org = null;
		public CalOnlineUser(OrgBuddies org) {
			super("CalOnlineUser");
			this.org = org;
		}

		protected IStatus run(IProgressMonitor monitor) {
			Map data = Broker.getInstance().getOrgBuddies();
			PeopleFullNameSearchHandler searcher = new PeopleFullNameSearchHandler();
			String name = org.getPerson().getId();
			System.out.println("name = " + name);
			// The person ID has to contain "::", and only the part before it is searched; for
			// example "kim::abc" gives "kim". An ID without "::" makes indexOf return -1, and
			// substring then throws.
			name = name.substring(0, name.indexOf("::"));
			// The whole map is searched, and only the first match is used.
			Object[] object = searcher.doSearch(data, name);
			if(object != null && object.length > 0) {
				OrgBuddies orgOnline = (OrgBuddies)object[0];
				if(orgOnline.getPerson() != null) {
					// The parent group is recounted only when the match has a Person, but the tree
					// is refreshed for any match.
					orgOnline.getParent().calculateOnlineUser();
				}
				
				orgTree.refreshTree();
			}
			
			// Reports OK whether or not a match was found.
			return Status.OK_STATUS;
		}
     }


}
