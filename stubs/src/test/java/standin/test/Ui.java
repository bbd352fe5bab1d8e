package standin.test;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

import standin.web.StandInWebServer;

/** What the tests share: the stand-in server, the event loop, dialogs and standard output. */
public final class Ui {
	private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();

	/** Starts the stand-in web server on the data folder, points the JVM's proxy at it and trusts its certificate. */
	public static StandInWebServer startServer(Path data) throws Exception {
		StandInWebServer server = new StandInWebServer(0, data);
		proxy(server.start());
		System.setProperty("javax.net.ssl.trustStore", "stubs/src/main/resources/standin.p12");
		System.setProperty("javax.net.ssl.trustStorePassword", "standin");
		return server;
	}

	public static void proxy(int port) {
		for (String scheme : new String[] { "http", "https" }) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", String.valueOf(port));
		}
	}

	/** A bare OSGi framework, started for a real bundle context. */
	public static BundleContext bundleContext() throws Exception {
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(
				Map.of(Constants.FRAMEWORK_STORAGE, java.nio.file.Files.createTempDirectory("osgi").toString()));
		framework.start();
		return framework.getBundleContext();
	}

	/** Runs the event loop until the condition holds; fails after ten seconds. */
	public static void spinUntil(BooleanSupplier condition) {
		Display display = Display.getDefault();
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not met in time");
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> { });
				display.sleep();
			}
		}
	}

	/** Closes the next JFace dialog that opens; the reference then holds the texts of its labels. */
	public static AtomicReference<String> closeNextDialog() {
		AtomicReference<String> texts = new AtomicReference<>();
		Display display = Display.getDefault();
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.getData() instanceof Window && shell.isVisible()) {
						StringBuilder text = new StringBuilder(shell.getText());
						find(shell, Label.class).forEach(label -> text.append('\n').append(label.getText()));
						texts.set(text.toString());
						((Window) shell.getData()).close();
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
		return texts;
	}

	public static <T extends Control> List<T> find(Composite root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control child : root.getChildren()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Composite)
				found.addAll(find((Composite) child, type));
		}
		return found;
	}

	/** From the first call on, standard output is also kept; returns what was printed so far. */
	public static synchronized String out() {
		if (!(System.out instanceof Tee))
			System.setOut(new Tee(System.out));
		synchronized (OUT) {
			return OUT.toString(StandardCharsets.UTF_8);
		}
	}

	private static final class Tee extends PrintStream {
		Tee(OutputStream original) {
			super(new OutputStream() {
				public void write(int b) {
					write(new byte[] { (byte) b }, 0, 1);
				}

				public void write(byte[] bytes, int offset, int length) {
					synchronized (OUT) {
						OUT.write(bytes, offset, length);
					}
					try {
						original.write(bytes, offset, length);
					} catch (Exception e) {
						// the console is gone
					}
				}
			}, true, StandardCharsets.UTF_8);
		}
	}
}
