/*
 * Shows an organization tree of OrgBuddies nodes, loaded from Broker, in a JFace TreeViewer inside
 * a white SWT composite, and overlays each person's status image while items are painted. The
 * constructor resolves the hover business card service and then builds the viewer, so the card
 * exists before any listener is attached. The Data map is the viewer input: reloadTree replaces it
 * and expandToRoot reads it. Refreshes, reloads and visibility changes are queued on the display
 * thread rather than run in place. The hover card and the bolded item are static, so every
 * instance shares them.
 */
package kr.lanvalia.emateon.org.ui;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.rcp.realtime.livenames.ui.BusinessCardService;
import com.ibm.rcp.realtime.livenames.ui.HoverBusinessCard;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kr.lanvalia.emateon.configure.conf.EmateOnConstant;
import kr.lanvalia.emateon.dispatcher.Broker;
import kr.lanvalia.emateon.dispatcher.OrgBuddies;
import kr.lanvalia.emateon.org.OrgView;
import kr.lanvalia.emateon.org.RefreshLiveUser;
import kr.lanvalia.emateon.util.Util;

import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.TreeAdapter;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class OrgTreeControl extends Composite {

    private Composite composite = null;

    private int style;

    private TreeViewer buddiesTreeViewer;

    private Tree buddiesTreeCtl;

    private BusinessCardService bizcardService = null;

    /**
     * Shared by all instances; each successful createService call overwrites it with a card bound
     * to that instance's shell.
     */
    private static HoverBusinessCard hbizcard = null;

    /**
     * Starts empty and is only read and written through its getter and setter.
     */
    private String hpersonID = "";

    /**
     * The item setSelectTreeItem last made bold, kept so the next call can turn it back to normal
     * weight.
     */
    private static TreeItem selectedItem = null;

    /**
     * Root map given to the viewer as input; it can stay null when the first load fails, and
     * expandToRoot returns early in that case.
     */
    private Map Data = null;

    // Draws the person's status image over each person item in the tree
    private class OrgTreePaintListener implements Listener {
        public void handleEvent(Event event) {
            if (event.type == SWT.PaintItem) {
                if (!(event.item instanceof TreeItem))
                    return;

                // Every item's data is cast to OrgBuddies, so the content provider must supply
                // only OrgBuddies elements.
                OrgBuddies org = (OrgBuddies) event.item.getData();

                // The height of the default image sets where the status image's bottom edge goes.
                Rectangle r = OrgImages.getInstance().getDefaultImageBound();
                Person person = org.getPerson();

                if (org.isPerson() && person != null) {
                    Image si = org.getPerson().getStatusImage();
                    Rectangle siRect = si.getBounds();
                    int w = siRect.width;
                    int h = siRect.height;
                    // Draws at the item's left edge, offset down by the height difference; with a
                    // default height of 16 and a status height of 12, y becomes event.y + 5, so
                    // the status image ends one pixel below the default image.
                    event.gc.drawImage(si, 0, 0, siRect.width, siRect.height, event.x, event.y + r.height - h + 1, w,
                            h);
                }
            }
        }
    }

    public OrgTreeControl(Composite parent, int style) {
        // The composite itself always gets SWT.NONE; the caller's style is kept for the
        // TreeViewer.
        super(parent, SWT.NONE);
        // composite must be set before createService and createControl, since both use it for the
        // shell, the layout and the viewer parent.
        composite = this;
        composite.setBackground(composite.getDisplay().getSystemColor(SWT.COLOR_WHITE));

        this.style = style;
        createService();
        createControl();
    }

    private void createService() {
        try {
            bizcardService = (BusinessCardService) ServiceHub.getService(BusinessCardService.SERVICE_TYPE);
            hbizcard = bizcardService.getHoverBusinessCard(composite.getShell());
            hbizcard.setTimeBeforeDisplayed(0);
        } catch (ServiceException se) {
            System.out.println(se.getMessage());
        }
    }

    private void createControl() {
        try {
            // The composite's GridLayout is set first so the GridData given to the tree below
            // takes effect.
            applyLayout();

            buddiesTreeViewer = new TreeViewer(composite, style);
            buddiesTreeCtl = buddiesTreeViewer.getTree();
            buddiesTreeCtl.setLayoutData(new GridData(GridData.FILL_BOTH));

            Data = getTreeData();
            // An empty map is swapped for a fresh LinkedHashMap, while a null result stays null
            // and becomes the viewer input as is.
            if(Data != null && Data.isEmpty()) {
                Data = new LinkedHashMap();
            }

            buddiesTreeViewer.setContentProvider(new OrgTreeContentProvider());
            buddiesTreeViewer.setLabelProvider(new OrgTreeLabelProvider());
            buddiesTreeViewer.setInput(Data);

            Listener paintListener = new OrgTreePaintListener();
            buddiesTreeCtl.addListener(SWT.PaintItem, paintListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reloadTree() {
        // The new data is fetched on the calling thread; only the viewer update is deferred.
        Data = getRemakeTreeData();
        // asyncExec always queues, even on the UI thread. The input swap, expandToRoot on the new
        // items and the refresh from refreshTree run later, in queue order.
        buddiesTreeViewer.getControl().getDisplay().asyncExec(new Runnable() {
            public void run() {
                if (!buddiesTreeCtl.isDisposed()) {
                    buddiesTreeCtl.setRedraw(false);
                    buddiesTreeViewer.setInput(Data);
                    buddiesTreeViewer.refresh();
                    buddiesTreeCtl.setRedraw(true);
                    expandToRoot();
                }
            }
        });
        refreshTree();
    }

    public void expandToRoot() {

    	if(Data == null)
    		return;

        // The first top-level item is taken as the root, and only its direct children are visited
        // below; deeper levels are not.
        TreeItem root = buddiesTreeCtl.getItem(0);

        OrgBuddies org = (OrgBuddies) root.getData();
        Map children = org.getChild();

        Iterator it = children.keySet().iterator();
        while (it.hasNext()) {
            org = (OrgBuddies) children.get(it.next());
            if (org.isPerson()) {
                Person person = org.getPerson();
                String comid = Util.getDefaultCommunityId();
                String id = org.getFieldsValue(EmateOnConstant.PERSON_FULLNAME);
                // A person node with no Person gets one looked up by its full-name field in the
                // default community and stored on the node, so later paints can draw its status
                // image.
                if (person == null) {
                    person = Util.getPerson(id, comid, false);
                    org.setPerson(person);
                }
            }
        }

        // Level 2 shows the root and its direct children.
        expandToLevel(2);
    }

    public void expandToLevel(int level) {
        buddiesTreeViewer.expandToLevel(level);
    }

    private void applyLayout() {
        composite.setLayout(new GridLayout());
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    /**
     * Any exception turns into a null result, and Broker.close runs after every attempt, whether
     * it succeeded or failed.
     */
    private Map getTreeData() {
        try {
            return Broker.getInstance().getOrgBuddies();
        } catch (Exception e) {
            return null;
        } finally {
            Broker.close();
        }
    }

    /**
     * Same handling as getTreeData, but fetches the rebuilt buddy map.
     */
    private Map getRemakeTreeData() {
        try {
            return Broker.getInstance().getRemakeOrgBuddies();
        } catch (Exception e) {
            return null;
        } finally {
            Broker.close();
        }
    }

    public void appendListener(int type, Object listener) {

        // The listener must be of the type each code casts to, or a ClassCastException is thrown.
        // Codes other than the five LISTENER_* codes are ignored.
        if (EmateOnConstant.LISTENER_SELECTION == type) {
            buddiesTreeCtl.addSelectionListener((SelectionAdapter) listener);
            // Registered with the selection listener, so each LISTENER_SELECTION call adds another
            // double-click handler.
            buddiesTreeCtl.addMouseListener(new MouseAdapter() {
                public void mouseDoubleClick(MouseEvent e) {
                    Tree t = (Tree) e.widget;
                    Point p = new Point(e.x, e.y);
                    TreeItem i = t.getItem(p);

                    if (i != null) {
                        // Acts on the item under the pointer, whatever else is selected.
                        OrgBuddies org = (OrgBuddies) i.getData();
                        // Double-clicking a person does nothing here; only group nodes toggle.
                        if (org.isPerson()) {
                            return;
                        } else {
                            // The toggle follows the node's own expanded flag rather than the tree
                            // item's state, so the flag is updated in step with each expand or
                            // collapse.
                            if (org.getExpanded()) {
                                buddiesTreeViewer.collapseToLevel(org, 1);
                                // Collapsing releases the branch's live names; expanding refreshes
                                // them and then asks OrgView to refresh.
                                RefreshLiveUser.releaseLiveName(org);
                                org.setExpanded(false);
                            } else {
                                buddiesTreeViewer.expandToLevel(org, 1);
                                RefreshLiveUser.refreshLiveUser(org);
                                org.setExpanded(true);
                                OrgView.refreshTree();
                            }

                        }
                    }
                }
            });
        } else if (EmateOnConstant.LISTENER_TREE == type) {
            buddiesTreeCtl.addTreeListener((TreeAdapter) listener);
        } else if (EmateOnConstant.LISTENER_MOUSEDADAPTER == type) {
            buddiesTreeViewer.addDoubleClickListener((IDoubleClickListener) listener);
        } else if (EmateOnConstant.LISTENER_DISPOSE == type) {
            buddiesTreeCtl.addDisposeListener((DisposeListener) listener);
        } else if (EmateOnConstant.LISTENER_MOUSETRACK == type) {
            buddiesTreeCtl.addMouseTrackListener((MouseTrackAdapter) listener);
        }
    }

    public void refreshTree() {
        // Nothing is queued before the tree exists or after it is disposed.
        if (buddiesTreeCtl == null || buddiesTreeCtl.isDisposed()) {
            return;
        }
        buddiesTreeViewer.getControl().getDisplay().asyncExec(new Runnable() {
            public void run() {
                if (!buddiesTreeCtl.isDisposed()) {
                    buddiesTreeCtl.setRedraw(false);
                    buddiesTreeViewer.refresh();
                    buddiesTreeCtl.setRedraw(true);
                }
            }
        });
    }

    /**
     * Static and acts on the shared selectedItem; it uses Display.getCurrent for new fonts, so it
     * is meant to run on the UI thread.
     */
    public static void setSelectTreeItem(final TreeItem item) {
        if (selectedItem != null && !selectedItem.isDisposed()) {
            FontData[] sfd = selectedItem.getFont().getFontData();

            if (sfd.length > 0) {
                sfd[0].setStyle(SWT.NORMAL);
                Font font = new Font(Display.getCurrent(), sfd[0]);
                selectedItem.setFont(font);
            }
        }

        // A null or disposed item only resets the previous bold; selectedItem is left pointing at
        // it.
        if (item == null || item.isDisposed())
            return;

        OrgBuddies org = (OrgBuddies) item.getData();
        // Both checks are always evaluated; only person and group items are made bold and
        // remembered.
        if (org.isPerson() | org.isGroup()) {
            FontData[] fd = item.getFont().getFontData();
            if (fd.length > 0) {
                fd[0].setStyle(SWT.BOLD);

                Font font = new Font(Display.getCurrent(), fd[0]);
                item.setFont(font);
                selectedItem = item;
            }
        }
    }

    /**
     * Returns null on an empty selection, where getSelection returns an empty array; otherwise it
     * returns item data in the tree's selection order.
     */
    public Object[] getSelectItem() {
        TreeItem[] items = buddiesTreeCtl.getSelection();

        if (items.length == 0) {
            return null;
        }

        List result = new ArrayList();

        for (int i = 0; i < items.length; i++) {
            result.add(items[i].getData());
        }

        return result.toArray();
    }

    public OrgBuddies[] getSelection() {
        IStructuredSelection selection = (IStructuredSelection) buddiesTreeViewer.getSelection();
        Object[] elements = selection.toArray();
        OrgBuddies[] result = new OrgBuddies[elements.length];

        // Returns an empty array on an empty selection. Elements that are not OrgBuddies leave
        // null slots, so the array length always equals the selection size.
        for (int i = 0; i < elements.length; i++) {
            if (elements[i] instanceof OrgBuddies) {
                result[i] = (OrgBuddies) elements[i];
            }
        }
        return result;
    }

    public OrgBuddies[] getSelectionPersonOnly() {
        OrgBuddies[] orgs = getSelection();
        // Counts first so the result is sized exactly; for a selection of dept, person and person,
        // count is 2 and the result holds the two persons in order.
        int count = getGnPCount(orgs, "person");
        OrgBuddies[] result = new OrgBuddies[count];

        int j = 0;
        for (int i = 0; i < orgs.length; i++) {
            if (orgs[i].isPerson()) {
                result[j++] = orgs[i];
            }
        }

        return result;
    }

    public OrgBuddies[] getSelectionDeptOnly() {
        OrgBuddies[] orgs = getSelection();
        // Same two-pass fill as getSelectionPersonOnly, keeping group nodes.
        int count = getGnPCount(orgs, "dept");
        OrgBuddies[] result = new OrgBuddies[count];

        int j = 0;
        for (int i = 0; i < orgs.length; i++) {
            if (orgs[i].isGroup()) {
                result[j++] = orgs[i];
            }
        }

        return result;
    }

    /**
     * "dept" counts group nodes and "person" counts person nodes; any other flag gives 0.
     */
    public int getGnPCount(OrgBuddies[] orgs, String flag) {
        int count = 0;
        if (flag.equals("dept")) {
            for (int i = 0; i < orgs.length; i++) {
                if (orgs[i].isGroup()) {
                    ++count;
                }

            }
            return count;
        } else if (flag.equals("person")) {
            for (int i = 0; i < orgs.length; i++) {
                if (orgs[i].isPerson()) {
                    ++count;
                }
            }
            return count;
        }

        return count;
    }

    /**
     * Only the tree's visibility changes, not the composite's, and it happens later on the display
     * thread, followed by a queued refresh.
     */
    public void setVisible(final boolean isVisible) {

        if (buddiesTreeCtl == null || buddiesTreeCtl.isDisposed())
            return;

        buddiesTreeViewer.getControl().getDisplay().asyncExec(new Runnable() {
            public void run() {
                if (!buddiesTreeCtl.isDisposed()) {
                    buddiesTreeCtl.setVisible(isVisible);
                }
            }
        });
        refreshTree();
    }

    public boolean getVisible() {
        // Reads the tree's flag directly, so right after setVisible, before the queued runnable
        // runs, it still reports the old value.
        return buddiesTreeCtl.getVisible();

    }

    public TreeViewer getTreeViewer() {
        return buddiesTreeViewer;
    }

    public HoverBusinessCard getHoverBizCard() {
        // Recreates the card when it is missing or disposed; if the service lookup fails, the
        // result may still be null.
        if (hbizcard == null || hbizcard.isDisposed()) {
            createService();
        }
        return hbizcard;
    }

    public void hideBizCard() {
        // Same recreation as getHoverBizCard before hiding the card.
        if (hbizcard == null || hbizcard.isDisposed()) {
            createService();
        }
        hbizcard.hide();
    }

    public String getHpersonID() {
        return hpersonID;
    }

    public void setHpersonID(String hpersonID) {
        this.hpersonID = hpersonID;
    }
}
