/*
 * Matches a person by full name, case-sensitively, using a star in the key as a wildcard.
 */
package kr.lanvalia.emateon.org.search;

import kr.lanvalia.emateon.configure.conf.EmateOnConstant;
import kr.lanvalia.emateon.dispatcher.OrgBuddies;

public class PeopleFullNameSearchHandler extends PersonSearchHandlerImp
{

    public boolean equals(Object obj, Object key)
    {
        if(!(obj instanceof OrgBuddies))
            return false;
        OrgBuddies data = (OrgBuddies)obj;
        String dest = data.getFieldsValue(EmateOnConstant.PERSON_FULLNAME);
        String sKey = (String)key;
        // A key with no star becomes a prefix search, so "Kim" becomes "Kim*". An empty key
        // becomes "*", which matches every name.
        if(sKey.indexOf("*") == -1)
            sKey = sKey + "*";
        String sOption = sKey.substring(0, 1);
        String eOption = sKey.substring(sKey.length() - 1, sKey.length());
        if("*".equals(sOption))
            return dest.endsWith(sKey.replace("*", ""));
        // A star only in the middle, as in "ab*cd", ends up in the exact comparison with the star
        // still in the key.
        if("*".equals(eOption))
            return dest.startsWith(sKey.replace("*", ""));
        else
            return sKey.equals(dest);
    }
}
