/*
 * Supplies the icon and label for each OrgBuddies node in the tree viewer. Groups get the group
 * image and their display name. People get an on or off image based on their Person status, and a
 * label built from their stored field values.
 */
package kr.lanvalia.emateon.org.ui;

import com.ibm.collaboration.realtime.people.Person;

import kr.lanvalia.emateon.configure.conf.EmateOnConstant;
import kr.lanvalia.emateon.dispatcher.OrgBuddies;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class OrgTreeLabelProvider extends LabelProvider {

	public Image getImage(Object inputSrc) {
		OrgBuddies ob = (OrgBuddies)inputSrc;

		if(null != inputSrc){
			if(ob.isGroup()){
				return OrgImages.getInstance().getGroupImage();
			}
			
			Person p = ob.getPerson();
			if(null != p){
				// A status of exactly 0 selects the off image, and any other status selects the on
				// image.
				if(p.getStatus()==0){
					return OrgImages.getInstance().getPersonOffImage();
				}else {
	                return OrgImages.getInstance().getPersonOnImage();
				}
			}else{
				// A person node with no Person object attached yet also shows as off.
				return OrgImages.getInstance().getPersonOffImage();
			}
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.LabelProvider#getText(java.lang.Object)
	 */
	public String getText(Object inputSrc) {
		OrgBuddies ob = (OrgBuddies)inputSrc;
		if(ob.isGroup()){
			return ob.getDisplayName();
		}
		String name     = ob.getFieldsValue(EmateOnConstant.PERSON_DISPLAYNAME);
		String title    = EmateOnConstant.OFFICIALTITLECODE_NONE.equals(ob.getFieldsValue(EmateOnConstant.PERSON_OFFICIALTITLECODE))?"":ob.getFieldsValue(EmateOnConstant.PERSON_OFFICIALTITLE);
        String phone    = ob.getFieldsValue(EmateOnConstant.PERSON_PHONE);
		// When the title code is OFFICIALTITLECODE_NONE, the title is empty but both separating
		// spaces remain. For example, name "Kim" with phone "1234" gives "Kim  (1234)". An empty
		// phone leaves a trailing space instead of parentheses.
		return name+" "+title+" "+(("".equals(phone))?"":"("+phone+")");
	}
}
