// Stand-in for the host messaging client: makes the hover business card.
package com.ibm.rcp.realtime.livenames.ui;

import org.eclipse.swt.widgets.Shell;

public class BusinessCardService {
	public static final String SERVICE_TYPE = "com.ibm.rcp.realtime.livenames.ui.BusinessCardService";

	public HoverBusinessCard getHoverBusinessCard(Shell parent) {
		return new HoverBusinessCard(parent);
	}
}
