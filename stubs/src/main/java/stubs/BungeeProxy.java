// Stand-in (not a real BungeeCord proxy): runs plug-ins through the real bungeecord-api.
package stubs;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.implementation.InvocationHandlerAdapter;
import net.bytebuddy.matcher.ElementMatchers;
import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

/**
 * bungeecord-api's PluginManager loads the plug-ins in plugins/ by their bungee.yml. The proxy, its
 * console, scheduler and config answer what plug-ins here call from one table, and nothing else.
 */
public class BungeeProxy implements Host {

	private final Logger logger = Logger.getLogger("BungeeCord");
	private final Map<UUID, ProxiedPlayer> players = new ConcurrentHashMap<>();
	private final CommandSender console = stub(CommandSender.class, this::answer);
	private final TaskScheduler scheduler = stub(TaskScheduler.class, this::answer);
	private final ProxyConfig config = stub(ProxyConfig.class, this::answer);
	private final PrintStream out;
	private final File pluginsFolder;
	private final PluginManager pluginManager;

	public BungeeProxy(File folder, PrintStream out) {
		Host.log(out);
		this.out = out;
		pluginsFolder = new File(folder, "plugins");
		ProxyServer.setInstance(stub(ProxyServer.class, this::answer));
		pluginManager = new PluginManager(ProxyServer.getInstance());
		pluginManager.detectPlugins(pluginsFolder);
		pluginManager.loadPlugins();
		pluginManager.enablePlugins();
	}

	private Object answer(Object self, Method method, Object[] args) {
		return switch (method.getName()) {
			case "getLogger" -> logger;
			case "getPluginsFolder" -> pluginsFolder;
			case "getPluginManager" -> pluginManager;
			case "getConsole" -> console;
			case "getScheduler" -> scheduler;
			case "getConfig" -> config;
			case "getPlayer" -> args[0] instanceof UUID uuid ? players.get(uuid)
					: players.values().stream().filter(player -> player.getName().equalsIgnoreCase((String) args[0])).findFirst().orElse(null);
			case "getName" -> "CONSOLE";
			case "hasPermission" -> true;
			case "isLogCommands" -> false;
			case "sendMessage", "sendMessages" -> {
				for (Object message : args[0] instanceof Object[] array ? array : args) out.println(ChatColor.stripColor(String.valueOf(message)));
				yield null;
			}
			// Unlike BungeeCord's scheduler, which returns a ScheduledTask, runAsync starts a
			// fresh thread and answers null here, and the schedule calls answer null and never run
			// their task.
			case "runAsync" -> {
				new Thread((Runnable) args[1]).start();
				yield null;
			}
			// Every call not named above answers null, where BungeeCord gives real objects.
			default -> null;
		};
	}

	private static <T> T stub(Class<T> type, InvocationHandler handler) {
		try {
			return new ByteBuddy().subclass(type).method(ElementMatchers.isAbstract()).intercept(InvocationHandlerAdapter.of(handler))
					.make().load(type.getClassLoader()).getLoaded().getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void join(String name, UUID uuid) {
		ProxiedPlayer player = stub(ProxiedPlayer.class, (self, method, args) -> switch (method.getName()) {
			case "getName" -> name;
			case "getUniqueId" -> uuid;
			default -> null;
		});
		players.put(uuid, player);
		pluginManager.callEvent(new PostLoginEvent(player, null, (result, error) -> {
		}));
	}

	@Override
	public void command(String line) {
		if (!pluginManager.dispatchCommand(console, line)) console.sendMessage(ChatColor.RED + "Unknown command: " + line);
	}

	@Override
	public void stop() {
		// This only disables the plug-ins, whereas BungeeCord also disconnects players and cancels
		// each plug-in's scheduled tasks.
		for (Plugin plugin : pluginManager.getPlugins()) {
			try {
				plugin.onDisable();
			} catch (RuntimeException e) {
				logger.log(Level.SEVERE, "Exception disabling plugin " + plugin.getDescription().getName(), e);
			}
		}
	}

	public static void main(String[] args) throws IOException {
		new BungeeProxy(new File("."), System.out).console();
	}
}
