// Stand-in for the host messaging client: a selected element that stands for a person.
package com.ibm.collaboration.realtime.livenames;

import org.eclipse.core.runtime.IAdaptable;

import com.ibm.rcp.realtime.livenames.LiveName;

public interface PersonSelection extends IAdaptable {
	LiveName getLiveName();
}
