// Stand-in for the host messaging client: a small borderless card with a live name's id and status.
package com.ibm.rcp.realtime.livenames.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import com.ibm.rcp.realtime.livenames.LiveName;

public class HoverBusinessCard {
	private final Shell shell;
	private final Label text;
	private int timeBeforeDisplayed = 0;

	public HoverBusinessCard(Shell parent) {
		shell = new Shell(parent, SWT.NO_TRIM | SWT.ON_TOP | SWT.TOOL);
		shell.setLayout(new FillLayout());
		text = new Label(shell, SWT.BORDER);
	}

	public void setTimeBeforeDisplayed(int milliseconds) {
		timeBeforeDisplayed = milliseconds;
	}

	public void setLiveName(LiveName liveName) {
		// The card here shows only the id and Online or Offline, while the host's business card
		// shows more of the person's details.
		text.setText(liveName.getId() + "\n" + (liveName.getStatus() == 0 ? "Offline" : "Online"));
		shell.pack();
	}

	public void show(Point location) {
		shell.setLocation(location);
		shell.getDisplay().timerExec(timeBeforeDisplayed, () -> {
			if (!shell.isDisposed())
				shell.setVisible(true);
		});
	}

	public void hide() {
		shell.setVisible(false);
	}

	public void hideNow() {
		hide();
	}

	public boolean isDisposed() {
		return shell.isDisposed();
	}

	public Shell getShell() {
		return shell;
	}
}
