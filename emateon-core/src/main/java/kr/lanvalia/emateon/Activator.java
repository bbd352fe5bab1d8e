/*
 * Eclipse plug-in activator. The workbench constructs it, and the constructor stores the instance
 * in a static field that getDefault returns. start loads the server configuration through
 * Configuration, while stop clears that field, stops the bundle and then closes the LoginMgr
 * instance.
 */
package kr.lanvalia.emateon;

import kr.lanvalia.emateon.configure.conf.Configuration;
import kr.lanvalia.emateon.http.LoginMgr;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "kr.lanvalia.emateon";
	private static Activator plugin;

	public Activator() {
		plugin = this;
	}

	public void start(final BundleContext context) throws Exception {
		super.start(context);

		Configuration conf = Configuration.getInstance();
		conf.loadConfig();
	}

	public void stop(final BundleContext context) throws Exception {
		Activator.plugin = null;
		super.stop(context);

		LoginMgr.getInstance().close();
	}

	public static Activator getDefault() {
		return plugin;
	}
}
