// Stand-in for the Velocity API, as this project calls it.
package com.velocitypowered.api.proxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.plugin.PluginContainer;

import stubs.Host;

/**
 * The proxy, which is also its own plug-in, event and command manager and scheduler.
 */
public class ProxyServer {

	protected final Map<UUID, Player> players = new ConcurrentHashMap<>();
	private final List<PluginContainer> plugins = new CopyOnWriteArrayList<>();
	private final List<Object> listeners = new CopyOnWriteArrayList<>();
	private final Map<String, SimpleCommand> commands = new ConcurrentHashMap<>();

	public ProxyServer getPluginManager() {
		return this;
	}

	public ProxyServer getEventManager() {
		return this;
	}

	public ProxyServer getCommandManager() {
		return this;
	}

	public ProxyServer getScheduler() {
		return this;
	}

	public Optional<Player> getPlayer(UUID uuid) {
		return Optional.ofNullable(players.get(uuid));
	}

	public Optional<Player> getPlayer(String username) {
		return players.values().stream().filter(player -> player.getUsername().equalsIgnoreCase(username)).findFirst();
	}

	public void addPlugin(PluginContainer plugin) {
		plugins.add(plugin);
	}

	public Optional<PluginContainer> fromInstance(Object instance) {
		return plugins.stream().filter(plugin -> plugin.instance() == instance).findFirst();
	}

	/**
	 * The plugin argument is ignored here, whereas Velocity ties each listener to its plugin.
	 */
	public void register(Object plugin, Object listener) {
		listeners.add(listener);
	}

	public void fire(Object event) {
		Host.dispatch(listeners, Subscribe.class, event);
	}

	public CommandMeta metaBuilder(String alias) {
		return new CommandMeta(alias);
	}

	public void register(CommandMeta meta, SimpleCommand command) {
		meta.aliases.forEach(alias -> commands.put(alias.toLowerCase(), command));
	}

	/**
	 * False when no command has the first word as alias, or the source may not run it.
	 */
	public boolean execute(CommandSource source, String line) {
		String[] words = line.split(" +");
		SimpleCommand command = commands.get(words[0].toLowerCase());
		SimpleCommand.Invocation invocation = new SimpleCommand.Invocation(source, words[0], Arrays.copyOfRange(words, 1, words.length));
		if (command == null || !command.hasPermission(invocation)) return false;
		command.execute(invocation);
		return true;
	}

	public TaskBuilder buildTask(Object plugin, Runnable task) {
		// schedule starts a new thread each time, with none of Velocity's delay or repeat options.
		return () -> new Thread(task).start();
	}

	public interface TaskBuilder {

		void schedule();
	}

	public static class CommandMeta {

		private final List<String> aliases = new ArrayList<>();

		CommandMeta(String alias) {
			aliases.add(alias);
		}

		public CommandMeta aliases(String... aliases) {
			this.aliases.addAll(List.of(aliases));
			return this;
		}

		public CommandMeta plugin(Object plugin) {
			// Ignored here, whereas Velocity records the owning plugin.
			return this;
		}

		public CommandMeta build() {
			return this;
		}
	}
}
