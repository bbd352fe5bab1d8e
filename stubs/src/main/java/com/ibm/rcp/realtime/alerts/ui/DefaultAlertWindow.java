// Stand-in for the host messaging client: the host's alert frame, built from its parts in order.
package com.ibm.rcp.realtime.alerts.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Builds a borderless, always-on-top shell on open, stacking title, handle and tool bars and a
 * message label from overridable hooks, skipping null parts, sized 300 by 200 near the primary
 * monitor's bottom-right.
 */
public abstract class DefaultAlertWindow {
	private AlertData alertData;
	private Shell shell;
	private int borderWidth = 0;

	public void open(AlertData data) {
		alertData = data;
		shell = new Shell(Display.getDefault(), SWT.NO_TRIM | SWT.ON_TOP);
		GridLayout layout = new GridLayout();
		layout.marginWidth = layout.marginHeight = borderWidth;
		shell.setLayout(layout);
		buildShellRegion();
		place(buildTitleBar(shell), GridData.FILL_HORIZONTAL);
		place(buildHandleBar(shell), GridData.FILL_HORIZONTAL);
		place(buildToolBar(shell), GridData.FILL_HORIZONTAL);
		place(buildContents(shell), GridData.FILL_BOTH);
		Rectangle screen = shell.getDisplay().getPrimaryMonitor().getClientArea();
		shell.setBounds(screen.x + screen.width - 320, screen.y + screen.height - 220, 300, 200);
		shell.open();
	}

	private void place(Control part, int style) {
		if (part != null && part.getLayoutData() == null)
			part.setLayoutData(new GridData(style));
	}

	public AlertData getAlertData() {
		return alertData;
	}

	public void setBorderWidth(int width) {
		borderWidth = width;
	}

	protected void buildShellRegion() {
	}

	protected Composite buildTitleBar(Composite parent) {
		return null;
	}

	protected Composite buildHandleBar(Composite parent) {
		return null;
	}

	protected Control buildToolBar(Composite parent) {
		return null;
	}

	protected Composite buildContents(Composite parent) {
		Composite contents = new Composite(parent, SWT.NONE);
		contents.setLayout(new FillLayout());
		new Label(contents, SWT.WRAP).setText(alertData.getMessage());
		return contents;
	}

	public void closeAlert() {
		shell.dispose();
	}
}
