// Stand-in (not a real Velocity proxy): runs plug-ins through the Velocity API stand-in.
package stubs;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.inject.Guice;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.event.connection.PostLoginEvent;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.event.proxy.ProxyShutdownEvent;
import com.velocitypowered.api.plugin.PluginContainer;
import com.velocitypowered.api.plugin.PluginDescription;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

/**
 * Creates the plug-ins in plugins/ by their velocity-plugin.json through Guice, with the data folder
 * plugins/<id>. The console may run every command.
 */
public class VelocityProxy extends ProxyServer implements Host {

	private final CommandSource console;

	@SuppressWarnings("unchecked")
	public VelocityProxy(File folder, PrintStream out) throws IOException, ClassNotFoundException {
		Host.log(out);
		console = new CommandSource() {
			@Override
			public boolean hasPermission(String permission) {
				return true;
			}

			@Override
			public void sendMessage(Component message) {
				out.println(PlainTextComponentSerializer.plainText().serialize(message));
			}
		};
		// Plug-ins load in folder listing order, whereas Velocity orders them by the dependencies
		// in their descriptors.
		for (Map<String, Object> description : Host.plugins(new File(folder, "plugins"), "velocity-plugin.json")) {
			String id = (String) description.get("id");
			Object plugin = Guice.createInjector(binder -> {
				binder.bind(ProxyServer.class).toInstance(this);
				binder.bind(Path.class).annotatedWith(DataDirectory.class).toInstance(folder.toPath().resolve("plugins/" + id));
			}).getInstance(((ClassLoader) description.get("loader")).loadClass((String) description.get("main")));
			getPluginManager().addPlugin(new PluginContainer(new PluginDescription((String) description.get("name"),
					(String) description.get("version"), (List<String>) description.get("authors")), plugin));
			getEventManager().register(plugin, plugin);
		}
		getEventManager().fire(new ProxyInitializeEvent());
	}

	@Override
	public void join(String name, UUID uuid) {
		Player player = new Player(name, uuid);
		players.put(uuid, player);
		getEventManager().fire(new PostLoginEvent(player));
	}

	@Override
	public void command(String line) {
		if (!getCommandManager().execute(console, line)) console.sendMessage(Component.text("Unknown command: " + line));
	}

	@Override
	public void stop() {
		// This only fires ProxyShutdownEvent, whereas Velocity also disconnects players and closes
		// its listeners.
		getEventManager().fire(new ProxyShutdownEvent());
	}

	public static void main(String[] args) throws IOException, ClassNotFoundException {
		new VelocityProxy(new File("."), System.out).console();
	}
}
