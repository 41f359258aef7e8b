// Stand-in (not a real Bukkit server): runs Bukkit plug-ins through the Bukkit API stand-in.
package stubs;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Enables the plug-ins in plugins/ by their plugin.yml. The server is its own plug-in manager.
 */
public class BukkitServer implements Host {

	private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
	private final List<Listener> listeners = new CopyOnWriteArrayList<>();

	public BukkitServer(File folder, PrintStream out) throws IOException, ReflectiveOperationException {
		Host.log(out);
		Bukkit.setServer(this);
		for (Map<String, Object> description : Host.plugins(new File(folder, "plugins"), "plugin.yml")) {
			String name = (String) description.get("name");
			Class<?> main = ((ClassLoader) description.get("loader")).loadClass((String) description.get("main"));
			JavaPlugin plugin = (JavaPlugin) main.getDeclaredConstructor().newInstance();
			plugin.init(this, name, new File(folder, "plugins/" + name));
			plugins.put(name, plugin);
			plugin.setEnabled(true);
		}
	}

	public BukkitServer getPluginManager() {
		return this;
	}

	public JavaPlugin getPlugin(String name) {
		return plugins.get(name);
	}

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		// The plugin argument is ignored, whereas Bukkit ties each listener to its plugin.
		listeners.add(listener);
	}

	public void disablePlugin(JavaPlugin plugin) {
		plugin.setEnabled(false);
	}

	@Override
	public void join(String name, UUID uuid) {
		Host.dispatch(listeners, EventHandler.class, new PlayerJoinEvent(new Player(name, uuid)));
	}

	@Override
	public void command(String line) {
		// Every console command is reported as unknown, unlike a Bukkit server, which dispatches
		// commands to the plug-ins that register them.
		Logger.getLogger("").info("Unknown command: " + line);
	}

	@Override
	public void stop() {
		plugins.values().forEach(this::disablePlugin);
	}

	public static void main(String[] args) throws IOException, ReflectiveOperationException {
		new BukkitServer(new File("."), System.out).console();
	}
}
