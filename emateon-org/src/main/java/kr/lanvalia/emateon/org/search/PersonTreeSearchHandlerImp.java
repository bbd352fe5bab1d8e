package kr.lanvalia.emateon.org.search;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import kr.lanvalia.emateon.configure.conf.EmateOnConstant;
import kr.lanvalia.emateon.dispatcher.Broker;
import kr.lanvalia.emateon.dispatcher.OrgBuddies;
import kr.lanvalia.emateon.org.ui.OrgTreeControl;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Each call selects the next person hit not yet shown in the tree. All fields are static, result
 * included, so every instance shares one cycle and toString shows the latest search.
 */
public class PersonTreeSearchHandlerImp implements ISearchHandler {
	private static String searchKey = "";
	private static List exceptUser = new ArrayList();
	private static GregorianCalendar date = null;
	private static Object[] result = null;
	private static TreeViewer searchData = null;


	public Object[] doSearch(Object data, Object key) {
		if (data==null) return null;
		if (!(data instanceof TreeViewer)) return null;
		
		// a new key starts a new cycle
		if (!PersonTreeSearchHandlerImp.searchKey.equals(key)){
			PersonTreeSearchHandlerImp.exceptUser.clear();
			PersonTreeSearchHandlerImp.searchKey = (String)key;
		}
		
		// start over when the previous search is more than 10 seconds old
		if (PersonTreeSearchHandlerImp.date!=null){
			GregorianCalendar cur = new GregorianCalendar();
			// Example: a previous call at 5000 ms and this one at 15500 ms give 10500, which is
			// over 10000, so the cycle restarts at the first hit.
			long elapsed = cur.getTimeInMillis()- PersonTreeSearchHandlerImp.date.getTimeInMillis();
			if (elapsed>EmateOnConstant.SEARCH_DELAY_TIME){
				PersonTreeSearchHandlerImp.exceptUser.clear();
			}
		}

        PersonSearchHandlerImp searcher = new PersonSearchHandlerImp();
        result = searcher.doSearch(Broker.getInstance().getOrgBuddies(), key);
		// No chart could be read: nothing to find.
		if (result == null) return null;
		
		// Every hit has been shown, so the cycle starts over.
		if (result.length == PersonTreeSearchHandlerImp.exceptUser.size()) PersonTreeSearchHandlerImp.exceptUser.clear();
		
		// With no hits, the tree and the timestamp are left untouched.
		if (result.length<1) return null;
		// The viewer from the first call is kept; later data arguments are only type-checked.
		if (PersonTreeSearchHandlerImp.searchData==null){
			PersonTreeSearchHandlerImp.searchData = (TreeViewer)data;
		}
		
		OrgBuddies org = this.getOrgBuddies();
		
		// collapseAll runs first, since it disposes the collapsed items, and with the root selected,
		// so that the toolkit moves no selection to a collapsed parent; then the parent is expanded
		// so the item exists in the tree before it is looked up and selected.
		PersonTreeSearchHandlerImp.searchData.getTree().setSelection(PersonTreeSearchHandlerImp.searchData.getTree().getItem(0));
		PersonTreeSearchHandlerImp.searchData.collapseAll();
		if (org.getParent()!=null)	PersonTreeSearchHandlerImp.searchData.expandToLevel(org.getParent() ,org.getParent().getLevel());
		TreeItem item = (TreeItem)PersonTreeSearchHandlerImp.searchData.testFindItem(org);
		PersonTreeSearchHandlerImp.searchData.getTree().setSelection(item);
		OrgTreeControl.setSelectTreeItem(item);
		
		PersonTreeSearchHandlerImp.date = new GregorianCalendar();
		return result;
	}
	
	// next result not selected yet; begins again at the first when all were shown
	private OrgBuddies getOrgBuddies(){
		
		OrgBuddies org = null; 
		if (!PersonTreeSearchHandlerImp.exceptUser.isEmpty()){
			for(int i=0; i<result.length ;i++){
				if (!exceptUser.contains(result[i])){
					org = (OrgBuddies)result[i];
					PersonTreeSearchHandlerImp.exceptUser.add(org);
					break;
				}

			}
		}else{
			org = (OrgBuddies)result[0];
			PersonTreeSearchHandlerImp.exceptUser.add(org);
		}
		
		// All hits were already shown; the first hit is returned without being recorded, so the
		// next call selects it again.
		if (org==null){
			PersonTreeSearchHandlerImp.exceptUser.clear();
			org = (OrgBuddies)result[0];
		}

		return org;
	}

	/**
	 * Matching is done by PersonSearchHandlerImp; this always returns true.
	 */
	public boolean equals(Object object, Object key) {
		return true;
	}

	public String toString(){
		String r = "검색결과 갯수 " + result.length + "\n\n";
		OrgBuddies org = null;
		for(int i=0; i<result.length ; i++){
			org = (OrgBuddies)result[i];
			r = r + org.getFieldsValue(EmateOnConstant.PERSON_DISPLAYNAME) + " " 
			+ org.getFieldsValue(EmateOnConstant.PERSON_OFFICIALTITLE)
			+ " (" + org.getFieldsValue(EmateOnConstant.PERSON_PHONE)+")\n";
		}
		
		return r;
	}
}
