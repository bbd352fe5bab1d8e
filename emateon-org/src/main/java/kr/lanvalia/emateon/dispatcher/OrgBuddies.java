/*
 * Models one node of the organisation tree, either a department ("G") or a person ("P"), built
 * from the field map that Broker creates. Each node keeps its parent link, its children keyed by
 * code, a count of nodes added below it and an online count. When a Person is attached, the node
 * listens to that Person and passes status image and alert changes to listeners in a static list
 * shared by every node. calculateOnlineUser recounts online people from a node up to the root and
 * then sends one global refresh. The static fire methods send connection events with a null node.
 */
package kr.lanvalia.emateon.dispatcher;

import com.ibm.collaboration.realtime.livenames.PersonSelection;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.rcp.realtime.livenames.LiveName;
import com.ibm.rcp.realtime.livenames.LiveNameService;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kr.lanvalia.emateon.configure.conf.EmateOnConstant;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.ui.IActionFilter;

public class OrgBuddies implements PropertyChangeListener, PersonSelection {
	private static final String PROP_STATUS_IMAGE = "statusImgKey";
	private static final String PROP_STATUS_ALERTS = "alerts";

	/**
	 * Static, so every node, and the static fire methods, report to the same set of listeners.
	 */
	static ListenerList orgbuddyListeners = new ListenerList();

	private String GnP = null; // "G": 부서, "P": 개인
	private boolean isPerson = false;
	private boolean isGroup = false;
	private String currentKey = null;
	private String parentKey = null;
	private Map fields = null;
	/**
	 * Counts every node added anywhere below this one, because addChildCount moves up the parent
	 * chain.
	 */
	private int childCount = 0;
	/**
	 * Only set by calculateOnlineUser; it stays 0 until that method runs.
	 */
	private int onlineCount = 0;
	private boolean isHasBeenExpanded = false;
	private boolean isExpanded = false;
	private OrgBuddies parent = null;
	private LinkedHashMap childs = new LinkedHashMap();

	public OrgBuddies(String GnP, boolean isPerson, boolean isGroup,
			Map fields, OrgBuddies parent, LinkedHashMap childs) {
		this.GnP = GnP;
		this.isPerson = isPerson;
		this.isGroup = isGroup;
		this.fields = fields;
		this.parent = parent;
		if (childs != null) this.childs = childs;
		// A person is keyed by employee number under its department code, and a department by its
		// own code under its parent code; any other GnP leaves both keys null.
		if ("P".equals(this.GnP)) {
			this.currentKey = ((String) this.fields.get(EmateOnConstant.PERSON_EMPLOYEENO));
			this.parentKey = ((String) this.fields.get(EmateOnConstant.PERSON_DEPTCODE));
			// A new person node starts with no Person, even if one was passed in the map, so a
			// Person must be attached afterwards through setPerson.
			this.fields.put(EmateOnConstant.PERSON_INSTANCE,null);
		}
		else if ("G".equals(this.GnP)) {
			this.currentKey = ((String) this.fields.get(EmateOnConstant.GROUP_CODE));
			this.parentKey = ((String) this.fields.get(EmateOnConstant.GROUP_PARENTCODE));
		}

		addParent(parent);
	}

	public static void addPropertyChangeListener(IOrgBuddiesListener listener){
		orgbuddyListeners.add(listener);
	}

	public OrgBuddies(String GnP, boolean isPerson, boolean isGroup, Map info,
			OrgBuddies parents) {
		this(GnP, isPerson, isGroup, info, parents, null);
	}

	/**
	 * Nodes built through this constructor report false from both isPerson and isGroup, whatever
	 * GnP says.
	 */
	public OrgBuddies(String GnP, Map info, OrgBuddies parents, LinkedHashMap childs) {
		this(GnP, false, false, info, parents, childs);
	}

	public OrgBuddies(String GnP, Map info) {
		this(GnP, info, null, null);
	}

	public OrgBuddies(String GnP) {
		this(GnP, null);
	}

	public OrgBuddies() {
		this(null);
	}

	public LinkedHashMap getChild() {
		return this.childs;
	}

	public void setChild(LinkedHashMap childs) {
		this.childs = childs;
	}

	/**
	 * Children are keyed by their own key, so a second child with the same key replaces the first,
	 * but the counts still go up.
	 */
	public void addChild(OrgBuddies childs) {
		this.childs.put(childs.getCurrentKey(), childs);
		this.addChildCount();
	}

	public void addParent(OrgBuddies parent) {
		this.parent = parent;
	}

	/**
	 * The int is autoboxed so it matches the Integer keys; a Boolean value, such as the
	 * contract-worker flag, cannot be read here because of the String cast.
	 */
	public String getFieldsValue(int iKey) {
		return (String) this.fields.get(iKey);
	}

	/**
	 * The returned map has no Person reference, and every key in the source map must be an
	 * Integer.
	 */
	public Map copyToFields() {
		Map copyFields      = new LinkedHashMap();
		Set field           = this.fields.keySet();
		Iterator ir         = field.iterator();
		Integer ikey        = null;

		while (ir.hasNext()) {
			ikey = (Integer) ir.next();

			if (EmateOnConstant.PERSON_INSTANCE.intValue() == ikey.intValue()) {
				copyFields.put(ikey, null);
			}else{
			    if(EmateOnConstant.PERSON_CONTRACTWORKER.intValue() == ikey.intValue()){
			    	copyFields.put(ikey,this.fields.get(ikey));
			    }else{
			    	// Apart from the instance and contract-worker keys, every value is cast to
			    	// String and copied, so the map may hold no other types.
			    	String val = new String((String) this.fields.get(ikey));
			    	copyFields.put(ikey,val);
			    }
			}
		}
		return copyFields;

	}

	public String getFieldsValue(Integer iKey) {
		return (String) this.fields.get(iKey);
	}

	public Person getPerson() {
		Object obj = fields.get(EmateOnConstant.PERSON_INSTANCE);
	    if (obj == null) return null;

	    return (Person) obj;
	}

	public String getGnP() {
		return this.GnP;
	}

	public boolean isGroup() {
		return this.isGroup;
	}

	public boolean isPerson() {
		return this.isPerson;
	}

	/**
	 * Registers this node so that propertyChange hears status changes; an earlier Person is
	 * replaced without being unregistered.
	 */
	public void setPerson(Person person) {
		person.addPropertyChangeListener(this);
		this.fields.put(EmateOnConstant.PERSON_INSTANCE, person);
	}

	public OrgBuddies getParent() {
		return this.parent;
	}

	public void setParent(OrgBuddies parent) {
		this.parent = parent;
	}

	public String getCurrentKey() {
		return this.currentKey;
	}

	public String getParentKey() {
		return this.parentKey;
	}

	public String getDisplayName() {
		if (this.isPerson)
			return (String) this.fields.get(EmateOnConstant.PERSON_DISPLAYNAME);
		return (String) this.fields.get(EmateOnConstant.GROUP_DISPLAYNAME);
	}
	public void setDisplayName(String dname) {
		if (this.isPerson)
			this.fields.put(EmateOnConstant.PERSON_DISPLAYNAME, dname);
		else
			this.fields.put(EmateOnConstant.GROUP_DISPLAYNAME, dname);
	}

	/**
	 * Adding one node under a department at depth 3 adds 1 to that department and to each of its
	 * two ancestors.
	 */
	public void addChildCount() {
		this.childCount += 1;
		if (this.parent != null){
			this.parent.addChildCount();
		}
	}

	//온라인 유저 표시하기 위한 작업
	public void calculateOnlineUser() {
		Iterator ir = this.childs.values().iterator();
		OrgBuddies child = null;
		Person person = null;
		// Starts from zero on each call, so the result reflects only the children's current state.
		this.onlineCount = 0;
		while (ir.hasNext()) {
			child = (OrgBuddies) ir.next();
			
			if (child.isGroup)
				this.onlineCount += child.getOnlineCount();
			else {
				person = child.getPerson();
				
				// Any nonzero status counts as online; a sub-department adds its stored count,
				// which is not recomputed here.
				if (person != null && person.getStatus() != 0)
					this.onlineCount += 1;
			}
		}
		// Recounting moves upward, so it must start at the lowest changed node; only the root
		// fires the refresh, so one call sends exactly one event.
		if (this.parent != null) {
			this.parent.calculateOnlineUser();
		} else {
			firePropertyChangeRefresh();
		}
	}

	public boolean hasChildren() {
		if (this.childs.size() < 1)
			return false;
		return true;
	}

	public int getChildCount() {
		return this.childCount;
	}

	public int getOnlineCount() {
		return this.onlineCount;
	}

	public LiveName getLiveName() {
		return getPerson();
	}

	public void setHasBeenExpanded(boolean ishbe) {
		this.isHasBeenExpanded = ishbe;
	}

	public boolean isHasBeenExpanded() {
		return this.isHasBeenExpanded;
	}

	public void setExpanded(boolean ise) {
		this.isExpanded = ise;
	}

	public boolean getExpanded() {
		return this.isExpanded;
	}

	/**
	 * A root node is level 1, and each ancestor adds 1.
	 */
	public int getLevel() {
		OrgBuddies parent = this;
		int reval = 1;
		parent = parent.getParent();
		while (parent != null) {
			reval += 1;
			parent = parent.getParent();
		}
		return reval;
	}

	public Object getAdapter(Class adapterClass) {
		Object adapter = null;
		// Only an IActionFilter request gets an adapter, the "Org" action filter from the
		// LiveNameService; any other type, or a ServiceException, yields null.
		if (adapterClass.equals(IActionFilter.class)) {
			try {
				LiveNameService svc = (LiveNameService) ServiceHub
						.getService(LiveNameService.SERVICE_TYPE);

				adapter = svc.getLiveNameActionFilter("Org");
			} catch (ServiceException e) {
				e.printStackTrace();
			}
		}
		return adapter;
	}

	// setPerson 에서 등록한 리스너로 호출되는 메소드
	// Buddy 상태 이미지 아이콘 바꾸기 위한 부분
	public void propertyChange(PropertyChangeEvent event) {
		String prop = event.getPropertyName();

		// Any property other than these two is ignored.
		if ((prop.equals(PROP_STATUS_IMAGE)) || (prop.equals(PROP_STATUS_ALERTS)))
			firePropertyChangeEvent(this, "refresh");
	}
	public static void removePropertyChangeListener(IOrgBuddiesListener listener){
		orgbuddyListeners.remove(listener);			
	}
	public void resetPerson(Person person) {
		Person cperson = getPerson();
		// Does nothing when no Person is attached yet; setPerson is needed for the first
		// attachment.
		if (cperson != null) {
			cperson.removePropertyChangeListener(this);
			this.fields.put(EmateOnConstant.PERSON_INSTANCE, person);
			person.addPropertyChangeListener(this);
		}
	}
	public static void firePropertyChangeEvent(OrgBuddies org, String property) {
		// The cast holds because addPropertyChangeListener only accepts IOrgBuddiesListener.
		Object[] listeners = orgbuddyListeners.getListeners();
		for (int i = 0; i < listeners.length; i++)
			((IOrgBuddiesListener) listeners[i])
					.handleBuddyPropertyChange(org, property);
	}
	// 온라인 유저수가 바꼈을 경우 온라인 유저수 바꾸는 부분
	public static void firePropertyChangeOnlineCount(Person person) {
		if (person != null) { 
			Map fields          = new LinkedHashMap();
			fields.put(EmateOnConstant.PERSON_INSTANCE, person);
			// The constructor clears the Person from a "P" map, so setPerson has to put it back
			// before the event is sent.
			OrgBuddies org = new OrgBuddies("P", fields);
			org.setPerson(person);
			firePropertyChangeEvent(org, "onlineuser");
			// the node lives for this event alone
			person.removePropertyChangeListener(org);
		}
	}
	// PropertyChange Refresh 할경우
	public static void firePropertyChangeRefresh() {
		// A null node means the refresh applies to the whole tree, not to one node.
		firePropertyChangeEvent(null, "refresh");
	}
	public static void firePropertyChangeConnectionState() {
		firePropertyChangeEvent(null, "connect");
	}
	//IO 접속 끊길경우 - Disconnect 
	public static void firePropertyChangeDisConnectionState() {
		firePropertyChangeEvent(null, "disconnect");
	}
    //dispose시 이벤트 제거 및 자원해제
	public void dispose() {
		// Stops status events from the attached Person, then asks all listeners to refresh.
		Person person = getPerson();
		if (person != null)
			person.removePropertyChangeListener(this);
		firePropertyChangeRefresh();
	}
	
}
