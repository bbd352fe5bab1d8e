/*
 * Top-level preference page that holds no settings of its own: createContents builds a composite
 * with a single label telling the user to expand the tree and edit the related settings there.
 * Because nothing is stored, performOk and performCancel accept unconditionally and
 * performDefaults only runs the base behaviour.
 */
package kr.lanvalia.emateon.configure;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class EmateOnPreferencePage  extends PreferencePage  implements IWorkbenchPreferencePage {
	private final String description = "트리를 펼처서 관련 환경설정을 편집하십시오.";
	Composite cmpParent = null;
	
	public EmateOnPreferencePage() {
		super();
	}
	
	protected Control createContents(Composite parent) {
		this.cmpParent = parent;
		
		Composite comp = new Composite(parent, SWT.NONE);
		FormLayout shellLayout = new FormLayout();
		shellLayout.marginHeight = 5;
		shellLayout.marginWidth = 5;
		comp.setLayout(shellLayout);
		
		Label text = new Label(comp, 4);
		text.setText(description);
		FormData fd = new FormData();
		// Attaching the label's top and left edges at offset 0 pins it to the composite's top-left
		// corner inside the 5-pixel margins. With no right or bottom attachment, it keeps its
		// preferred size.
		fd.top = new FormAttachment(0,0);
		fd.left = new FormAttachment(0,0);
		text.setLayoutData(fd);
		
		return comp;
	}

	public void init(IWorkbench workbench) {
		
	}
	
	/**
	 * 환경설정 기본으로 되돌린다.
	 */
	protected void performDefaults() {
		super.performDefaults();
	}
	
	public boolean performOk() {
		return true;
	}
	
	/**
	 * 환경설정 변경취소
	 */
	public boolean performCancel() {
		return true;
	}
}
