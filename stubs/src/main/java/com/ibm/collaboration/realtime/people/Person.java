// Stand-in for the host messaging client: a person with a presence status.
package com.ibm.collaboration.realtime.people;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

import com.ibm.rcp.realtime.livenames.LiveName;

public class Person implements LiveName {
	private static final Image[] STATUS_IMAGES = new Image[2];

	private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);
	private final String id;
	private int status = 0;

	public Person(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		int old = this.status;
		this.status = status;
		listeners.firePropertyChange("statusImgKey", old, status);
	}

	/** A small dot drawn at run time: green when online, grey when offline. */
	public Image getStatusImage() {
		// Any nonzero status gives the same green dot here, whereas the host client shows separate
		// icons for states such as away or do not disturb.
		int online = status == 0 ? 0 : 1;
		if (STATUS_IMAGES[online] == null) {
			Display display = Display.getDefault();
			Image image = new Image(display, 6, 6);
			GC gc = new GC(image);
			gc.setBackground(display.getSystemColor(online == 1 ? SWT.COLOR_GREEN : SWT.COLOR_GRAY));
			gc.fillOval(0, 0, 6, 6);
			gc.dispose();
			STATUS_IMAGES[online] = image;
		}
		return STATUS_IMAGES[online];
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(listener);
	}
}
