// Stand-in part: what the host stand-ins share.
package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import org.yaml.snakeyaml.Yaml;

/**
 * Console lines: "join <name> <uuid>", "stop", and anything else as a command.
 */
public interface Host {

	void join(String name, UUID uuid);

	void command(String line);

	void stop();

	default boolean handle(String line) {
		String[] words = line.trim().split(" +");
		if (words[0].equals("stop")) stop();
		else if (words[0].equals("join") && words.length == 3) join(words[1], UUID.fromString(words[2]));
		else if (!words[0].isEmpty()) command(line.trim());
		return !words[0].equals("stop");
	}

	default void console() throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); ; line = in.readLine()) {
			try {
				if (!handle(line == null ? "stop" : line)) System.exit(0);
			} catch (IllegalArgumentException e) {
				System.out.println(e.getMessage());
			}
		}
	}

	/**
	 * Prints the log, and what a thread throws, to out, as a server's console does.
	 */
	static void log(PrintStream out) {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
		Logger root = Logger.getLogger("");
		for (var handler : root.getHandlers()) root.removeHandler(handler);
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> root.log(Level.SEVERE, "Exception in " + thread.getName(), e));
		root.addHandler(new StreamHandler(out, new SimpleFormatter()) {
			@Override
			public synchronized void publish(LogRecord record) {
				super.publish(record);
				flush();
			}
		});
	}

	/**
	 * Each plug-in jar's descriptor, read as YAML (JSON is YAML too), with its class loader as "loader".
	 */
	static List<Map<String, Object>> plugins(File folder, String descriptor) throws IOException {
		List<Map<String, Object>> plugins = new ArrayList<>();
		File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Host.class.getClassLoader());
			URL url = loader.findResource(descriptor);
			if (url == null) continue;
			try (InputStream in = url.openStream()) {
				Map<String, Object> plugin = new Yaml().load(in);
				plugin.put("loader", loader);
				plugins.add(plugin);
			}
		}
		return plugins;
	}

	static void dispatch(Iterable<?> listeners, Class<? extends Annotation> handler, Object event) {
		for (Object listener : listeners) {
			for (Method method : listener.getClass().getMethods()) {
				// Handlers run in the order getMethods gives, without the event priority ordering
				// that the BungeeCord and Velocity event buses apply.
				if (method.isAnnotationPresent(handler) && method.getParameterTypes()[0].isInstance(event)) {
					try {
						method.invoke(listener, event);
					} catch (ReflectiveOperationException e) {
						Logger.getLogger("").log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName(), e.getCause());
					}
				}
			}
		}
	}
}
