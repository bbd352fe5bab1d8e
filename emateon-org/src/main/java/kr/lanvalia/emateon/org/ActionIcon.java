/*
 * A buddy-list action that shows an information dialog saying the organization chart will be
 * rebuilt, then makes OrgView reload its tree. It always reports itself as enabled.
 */
package kr.lanvalia.emateon.org;

import com.ibm.collaboration.realtime.imhub.actions.BuddyListAction;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.SelectionChangedEvent;

public class ActionIcon extends BuddyListAction {

	public ActionIcon() {
		super(null);
	}

	 public void selectionChanged(SelectionChangedEvent event) {
	        super.selectionChanged(event);
	 }

	 public void run() {
		 String msg = "조직도를 최신 정보로 다시 구성합니다.\n시간이 소요되니 잠시만 기다려 주십시오";
		 MessageDialog.openInformation(null, "Sametime", msg);		 
		 // The dialog is modal, so the reload starts only after the user closes it.
		 OrgView.reloadTree();
	 }
	 
	 public boolean isEnabled() {
		 return true;
	 }
	
}
