/*
 * Proxy counterpart of the join logger: after a player logs in, their UUID and name are inserted
 * into the plugin's storage unless that pair already exists.
 */
package net.cyverio.UUIDDB.bungee;

import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class PlayerJoinListener implements Listener {
	
	private final UUIDDB plugin;
	
	public PlayerJoinListener(UUIDDB plugin) {
		this.plugin = plugin;
	}
	
	@EventHandler
	public void onPlayerJoin(PostLoginEvent e) {
		if (!plugin.getStorage().exists(e.getPlayer().getUniqueId(), e.getPlayer().getName())) {
			plugin.getStorage().insert(e.getPlayer().getUniqueId(), e.getPlayer().getName());
		}
	}
}
