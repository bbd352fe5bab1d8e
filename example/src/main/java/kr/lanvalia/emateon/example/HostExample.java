/*
 * Boots an OSGi framework found through ServiceLoader, starts the plug-in's Activator and
 * StartupManager against its bundle context, then builds an SWT shell with a toolbar holding an
 * ActionIcon and an OrgView below it. A background thread reads UTF-8 lines from standard input
 * and queues each, split into words, onto the UI thread, where run turns it into a host call or a
 * message. send hands each message to both adapters in ADAPTERS. When the shell is disposed, the
 * event loop ends and the activator, the framework and then the display are stopped before the JVM
 * exits.
 */
package kr.lanvalia.emateon.example;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import com.ibm.collaboration.realtime.messages.Message;
import com.ibm.collaboration.realtime.messages.MessageHandler;
import com.ibm.collaboration.realtime.messages.im.ImConnectedMessage;
import com.ibm.collaboration.realtime.messages.im.ImDisconnectedMessage;
import com.ibm.collaboration.realtime.messages.im.ImPersonStatusMessage;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.rcp.realtime.alerts.ui.AlertData;
import com.ibm.rcp.realtime.livenames.LiveNameService;

import kr.lanvalia.emateon.Activator;
import kr.lanvalia.emateon.StartupManager;
import kr.lanvalia.emateon.alert.MyAlertWindow;
import kr.lanvalia.emateon.configure.ConfigMessageHandlerAdapter;
import kr.lanvalia.emateon.configure.EmateOnPreferencePage;
import kr.lanvalia.emateon.org.ActionIcon;
import kr.lanvalia.emateon.org.MessageHandlerAdapter;
import kr.lanvalia.emateon.org.OrgView;
import kr.lanvalia.emateon.util.Util;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewSite;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Does the host's part for the plug-in: starts it, shows its view, and turns the commands read on
 * standard input into the host's events.
 */
public class HostExample {
	/**
	 * Every message that send passes on reaches both adapters, in this order; List.of makes the
	 * list fixed.
	 */
	private static final List<MessageHandler> ADAPTERS = List.of(new MessageHandlerAdapter(), new ConfigMessageHandlerAdapter());

	public static void main(String[] args) throws Exception {
		// Takes the first FrameworkFactory on the class path; with none, next throws
		// NoSuchElementException and main fails. A fresh temporary storage folder means no bundle
		// state carries over between runs.
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(
				Map.of(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("osgi").toString()));
		framework.start();
		BundleContext context = framework.getBundleContext();
		Activator activator = new Activator();
		activator.start(context);
		new StartupManager().earlyStartup();

		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setText("eMateOn");
		shell.setLayout(new GridLayout());
		ToolBarManager toolBar = new ToolBarManager(SWT.FLAT);
		ActionIcon reload = new ActionIcon();
		reload.setText("조직도 새로 고침");
		toolBar.add(reload);
		toolBar.createControl(shell);
		Composite part = new Composite(shell, SWT.NONE);
		part.setLayoutData(new GridData(GridData.FILL_BOTH));
		OrgView view = new OrgView();
		// The view's site is a dynamic proxy: getShell answers the shell and every other method
		// returns null, so a call to a site method that returns a primitive would throw
		// NullPointerException on unboxing.
		view.init((IViewSite) Proxy.newProxyInstance(HostExample.class.getClassLoader(), new Class<?>[] { IViewSite.class },
				(proxy, method, arguments) -> method.getName().equals("getShell") ? shell : null));
		view.createPartControl(part);
		shell.setSize(360, 560);
		shell.open();

		Thread commands = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
				for (String line; (line = in.readLine()) != null;) {
					// Quotes are dropped and the split stops at three words, so the last keeps its
					// spaces: alert bob "see you soon" gives [alert, bob, see you soon]; an empty
					// line gives [""], which reaches the usage text.
					String[] words = line.trim().replace("\"", "").split("\\s+", 3);
					// SWT widgets may only be touched on the display's thread, so each command is
					// queued there and runs in the order it was read.
					display.asyncExec(() -> run(words, shell));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		// A daemon thread blocked on standard input does not keep the JVM alive.
		commands.setDaemon(true);
		commands.start();

		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		// Reached once quit or closing the window disposes the shell.
		activator.stop(context);
		framework.stop();
		display.dispose();
		System.exit(0);
	}

	/**
	 * A missing word (ArrayIndexOutOfBoundsException), a non-numeric status or any failing call is
	 * printed, and later commands still run.
	 */
	private static void run(String[] words, Shell shell) {
		try {
			switch (words[0]) {
			case "connect":
				// Signs in first so that handlers of the connected message already find the user
				// and password set.
				Util.getDefaultCommunity().signIn(words[1], words[2]);
				send(new ImConnectedMessage());
				break;
			case "disconnect":
				send(new ImDisconnectedMessage());
				break;
			case "status":
				LiveNameService live = (LiveNameService) ServiceHub.getService(LiveNameService.SERVICE_TYPE);
				// Only names the resolver watches for the default community are changed; any other
				// name is reported and skipped.
				if (!live.getLiveNameResolver().isWatched(words[1], Util.getDefaultCommunityId())) {
					System.out.println(words[1] + " is not watched");
					break;
				}
				Person person = Util.getPerson(words[1], Util.getDefaultCommunityId(), true);
				// The status is set before the message goes out, so the person already carries it
				// when the handlers run.
				person.setStatus(Integer.parseInt(words[2]));
				send(new ImPersonStatusMessage(person));
				break;
			case "alert":
				// AlertData takes the message first and the sender second, hence words[2] before
				// words[1].
				new MyAlertWindow().open(new AlertData(words[2], words[1]));
				break;
			case "prefs":
				// A fresh one-page preference tree is built for each prefs command.
				PreferenceManager pages = new PreferenceManager();
				EmateOnPreferencePage page = new EmateOnPreferencePage();
				page.setTitle("eMateOn");
				pages.addToRoot(new PreferenceNode("emateon", page));
				new PreferenceDialog(shell, pages).open();
				break;
			case "quit":
				shell.dispose();
				break;
			default:
				System.out.println("commands: connect <user> <password>, disconnect, status <full name> <number>, "
						+ "alert <sender id> <message>, prefs, quit");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void send(Message message) {
		// The adapters are called in turn on the UI thread; an exception from the first skips the
		// second and lands in run's catch.
		ADAPTERS.forEach(adapter -> adapter.handleMessage(message));
	}
}
