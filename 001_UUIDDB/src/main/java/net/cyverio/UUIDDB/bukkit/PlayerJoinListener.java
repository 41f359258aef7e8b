/*
 * Records each joining player's UUID and name in the plugin's storage when that pair is not
 * already present, so repeat joins with an unchanged name add nothing.
 */
package net.cyverio.UUIDDB.bukkit;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerJoinListener implements Listener {
	
	private final UUIDDB plugin;
	
	public PlayerJoinListener(UUIDDB plugin) {
		this.plugin = plugin;
	}
	
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e) {
		if (!plugin.getStorage().exists(e.getPlayer().getUniqueId(), e.getPlayer().getName())) {
			plugin.getStorage().insert(e.getPlayer().getUniqueId(), e.getPlayer().getName());
		}
	}

}
