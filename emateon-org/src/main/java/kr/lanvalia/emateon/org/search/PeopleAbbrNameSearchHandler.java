/*
 * Matches a person by the short form of its full name, compared exactly and case-sensitively with
 * the key.
 */
package kr.lanvalia.emateon.org.search;

import kr.lanvalia.emateon.configure.conf.EmateOnConstant;
import kr.lanvalia.emateon.dispatcher.OrgBuddies;

public class PeopleAbbrNameSearchHandler extends PersonSearchHandlerImp {

	public boolean equals(Object obj, Object key) {

		if (!(obj instanceof OrgBuddies)) return false;
		OrgBuddies data = (OrgBuddies)obj;
		String dest = this.convertName(data.getFieldsValue(EmateOnConstant.PERSON_FULLNAME));
		String sKey = (String)key;
		return dest.equals(sKey);

	}
	
	/**
	 * Each part split on "/" keeps the text after its first "=". For example, "CN=A/OU=B/O=C"
	 * becomes "A/B/C". A part with no "=" is kept whole.
	 */
	private String convertName(String people){
		String[] splitValue = people.split("/");
		String result = "";
		for(int i=0; i<splitValue.length ; i++){
			result += (result.equals("")? "" :"/") + splitValue[i].substring(splitValue[i].indexOf("=")+1);
		}
		
		return result;
	}

}
