/*
 * Empty IStartup hook; declaring it lets the workbench activate this plug-in early.
 */
package kr.lanvalia.emateon;

import org.eclipse.ui.IStartup;

public class StartupManager implements IStartup {
	public void earlyStartup() {}
}
