/*
 * Finds group nodes whose display name matches a key, ignoring case, among the values of a map of
 * org nodes. doSearch keeps only groups and passes each one to equals. Matches build up in a list
 * held by the instance, and toString reports that list with each group's display name and code.
 */
package kr.lanvalia.emateon.org.search;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kr.lanvalia.emateon.configure.conf.EmateOnConstant;
import kr.lanvalia.emateon.dispatcher.OrgBuddies;

public class DeptSearchHandlerImp implements ISearchHandler {
	
	private List result = new ArrayList();

	public Object[] doSearch(Object data, Object key) {
		// Input that is not a Map gives null rather than an empty array.
		if (data==null) return null;
		if (!(data instanceof Map)) return null;
		// The list is cleared on each call, so toString only ever describes the latest search.
		result.clear();
		Map searchData = (Map)data;
		OrgBuddies org = null;
		
		Iterator ir = searchData.values().iterator();
		while(ir.hasNext()){
			org = (OrgBuddies)ir.next();
			if (org.isGroup()) if (this.equals(org, key)) result.add(org);
		}
		
		return result.toArray();
	}

	public boolean equals(Object obj, Object key) {
	   boolean revalue = false;

	   if (!(obj instanceof OrgBuddies)) return revalue;
	   OrgBuddies data = (OrgBuddies)obj;
	   String dest = data.getFieldsValue(EmateOnConstant.GROUP_DISPLAYNAME);
	   String sKey = (String)key;
	   // All stars are removed and both sides are upper-cased. For example, "*sales" becomes
	   // "SALES" and matches "Overseas Sales" by its suffix. A key that is empty or made only of
	   // stars matches every group.
	   revalue = dest.toUpperCase().endsWith(sKey.toUpperCase().replace("*",""));
	   if (!revalue) revalue = dest.toUpperCase().startsWith(sKey.toUpperCase().replace("*",""));
	   // The exact comparison keeps the stars in the key.
	   if (!revalue) revalue = sKey.toUpperCase().equals(dest.toUpperCase());
	   
	  return revalue;
	}
	
	public String toString(){
		String r = "검색결과 갯수 " + result.size() + "\n\n";
		OrgBuddies org = null;
		for(int i=0; i<result.size() ; i++){
			org = (OrgBuddies)result.get(i);
			r = r + org.getFieldsValue(EmateOnConstant.GROUP_DISPLAYNAME) + " (" 
			+ org.getFieldsValue(EmateOnConstant.GROUP_CODE) + ")\n";
		}
		
		return r;
	}

}
