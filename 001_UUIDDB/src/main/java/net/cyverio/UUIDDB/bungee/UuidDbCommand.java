/*
 * Proxy command that resolves each argument to a username and UUID pair. An argument that parses
 * as a UUID is treated as one, and anything else as a username. Online players are answered at
 * once from the proxy, while offline lookups run on the async scheduler against the storage. With
 * no arguments the command prints the version and usage, or an error if the plugin did not finish
 * enabling.
 */
package net.cyverio.UUIDDB.bungee;

import java.util.UUID;
import java.util.logging.Level;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class UuidDbCommand extends Command {
	
	private final UUIDDB plugin;
	
	public UuidDbCommand(UUIDDB plugin, String name, String permission, String... aliases) 
	{
		super(name, permission, aliases);
		this.plugin = plugin;
	}

	@Override
	public void execute(CommandSender sender, String[] args) {
		if (args.length > 0) {
			// Every argument is looked up on its own
			for (String arg : args) {
				// Probe UUID or Username
				UUID uuid = null;
				String username = null;
				ProxiedPlayer player = null;
				try {
					// UUID.fromString throws IllegalArgumentException for text that is not a UUID,
					// which sends the argument to the username branch with uuid still null.
					uuid = UUID.fromString(arg);
					player = plugin.getProxy().getPlayer(uuid);
				} catch (IllegalArgumentException e) {
					username = arg;
					player = plugin.getProxy().getPlayer(username);
				}
				// Send info directly if player is online
				if (player != null) {
					sendInfo(sender, player.getName(), player.getUniqueId().toString());
				} else if (uuid != null) {
					// Get username by uuid if possible
					final UUID finalUuid = uuid;
					// Storage lookups run off the command thread. The UUID is copied to a final
					// local so the anonymous Runnable can capture it.
					plugin.getProxy().getScheduler().runAsync(plugin, new Runnable() {
						@Override
						public void run() {
							String name = plugin.getStorage().getNameByUUID(finalUuid);
							if (name != null) {
								sendInfo(sender, name, finalUuid.toString());
							} else sender.sendMessages(ChatColor.RED + "No Username for UUID " + finalUuid + " found!");
						}
					});
				} else if (username != null){
					final String finalUsername = username;
					plugin.getProxy().getScheduler().runAsync(plugin, new Runnable() {
						@Override
						public void run() {
							// Get uuid by username if possible
							String uuidStr = plugin.getStorage().getUUIDByName(finalUsername, false);
							if (uuidStr != null) {
								String name = plugin.getStorage().getNameByUUID(uuidStr);
								sendInfo(sender, name, uuidStr);
							} else sender.sendMessages(ChatColor.RED + "No UUID for username " + finalUsername + " found!");
						}
					});
				} else {
					sender.sendMessages(ChatColor.RED + "Something went wrong! Please report this to a developer!");
					plugin.getLogger().log(Level.WARNING, "Everything is null! Sender: " + sender.getName() + ", Argument: " + arg);
				}
			}
		} else {
			if (plugin.isEnabled()) {
				sender.sendMessage(ChatColor.GREEN + plugin.getDescription().getName() + " v" + plugin.getDescription().getVersion() + " by " + plugin.getDescription().getAuthor());
				sender.sendMessage(ChatColor.YELLOW + "Usage: /" + this.getName() + " <uuid|username>");
			} else {
				sender.sendMessage(ChatColor.RED + plugin.getDescription().getName() + " did not enable correctly!");
			}
		}
	}
	
	/**
	 * Sends the name line and the UUID line in one call, with green labels and yellow values.
	 */
	private void sendInfo(CommandSender sender, String username, String uuid) {
		sender.sendMessages(ChatColor.GREEN + "Username: " + ChatColor.YELLOW + username,
			ChatColor.GREEN + "UUID: " + ChatColor.YELLOW + uuid);
	}
	
}
