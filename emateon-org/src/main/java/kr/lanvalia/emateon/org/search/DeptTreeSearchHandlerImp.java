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
 * Each call selects the next group hit not yet shown in the tree. The cycle state is static, so
 * all instances share it.
 */
public class DeptTreeSearchHandlerImp implements ISearchHandler {
	private static String searchKey = "";
	private static List exceptUser = new ArrayList();
	private static GregorianCalendar date = null;
	private Object[] result = null;
	private static TreeViewer searchData = null;


	public Object[] doSearch(Object data, Object key) {
		if (data==null) return null;
		if (!(data instanceof TreeViewer)) return null;
		
		// a new key starts a new cycle
		if (!DeptTreeSearchHandlerImp.searchKey.equals(key)){
			DeptTreeSearchHandlerImp.exceptUser.clear();
			DeptTreeSearchHandlerImp.searchKey = (String)key;
		}
		
		// start over when the previous search is more than 10 seconds old
		if (DeptTreeSearchHandlerImp.date!=null){
			GregorianCalendar cur = new GregorianCalendar();
			// Example: a previous call at 5000 ms and this one at 15500 ms give 10500, which is
			// over 10000, so the cycle restarts at the first hit.
			long elapsed = cur.getTimeInMillis()- DeptTreeSearchHandlerImp.date.getTimeInMillis();
			if (elapsed>EmateOnConstant.SEARCH_DELAY_TIME){
				DeptTreeSearchHandlerImp.exceptUser.clear();
			}
		}

		DeptSearchHandlerImp searcher = new DeptSearchHandlerImp();
		result = searcher.doSearch(Broker.getInstance().getOrgBuddies(), key);
		// No chart could be read: nothing to find.
		if (result == null) return null;
	
		// Every hit has been shown, so the cycle starts over.
		if (result.length == exceptUser.size()) exceptUser.clear();
		
		// With no hits, the tree and the timestamp are left untouched.
		if (result.length<1) return null;
		// The viewer from the first call is kept; later data arguments are only type-checked.
		if (DeptTreeSearchHandlerImp.searchData==null){
			DeptTreeSearchHandlerImp.searchData = (TreeViewer)data;
		}
		
		OrgBuddies org = this.getOrgBuddies();
		
		// collapseAll runs first, since it disposes the collapsed items, and with the root selected,
		// so that the toolkit moves no selection to a collapsed parent; then the parent is expanded
		// so the item exists in the tree before it is looked up and selected.
		DeptTreeSearchHandlerImp.searchData.getTree().setSelection(DeptTreeSearchHandlerImp.searchData.getTree().getItem(0));
		DeptTreeSearchHandlerImp.searchData.collapseAll();
		if (org.getParent()!=null)	DeptTreeSearchHandlerImp.searchData.expandToLevel(org.getParent() ,org.getParent().getLevel());
		TreeItem item = (TreeItem)DeptTreeSearchHandlerImp.searchData.testFindItem(org);
		DeptTreeSearchHandlerImp.searchData.getTree().setSelection(item);
		OrgTreeControl.setSelectTreeItem(item);
		
		DeptTreeSearchHandlerImp.date = new GregorianCalendar();
		return result;
	}
	
	// next result not selected yet; begins again at the first when all were shown
	private OrgBuddies getOrgBuddies(){
		
		OrgBuddies org = null; 
		if (!DeptTreeSearchHandlerImp.exceptUser.isEmpty()){
			for(int i=0; i<result.length ;i++){
				if (!exceptUser.contains(result[i])){
					org = (OrgBuddies)result[i];
					DeptTreeSearchHandlerImp.exceptUser.add(org);
					break;
				}

			}
		}else{
			org = (OrgBuddies)result[0];
			DeptTreeSearchHandlerImp.exceptUser.add(org);
		}
		
		// All hits were already shown; the first hit is returned without being recorded, so the
		// next call selects it again.
		if (org==null){
			DeptTreeSearchHandlerImp.exceptUser.clear();
			org = (OrgBuddies)result[0];
		}

		return org;
	}

	/**
	 * Matching is done by DeptSearchHandlerImp; this always returns true.
	 */
	public boolean equals(Object object, Object key) {
		return true;
	}

	public String toString(){
		String r = "검색결과 갯수 " + result.length + "\n\n";
		OrgBuddies org = null;
		for(int i=0; i<result.length ; i++){
			org = (OrgBuddies)result[i];
			r = r + org.getFieldsValue(EmateOnConstant.GROUP_DISPLAYNAME) + " (" 
			+ org.getFieldsValue(EmateOnConstant.GROUP_CODE) + ")\n";
		}
		
		return r;
	}
}
