/*
 * Listens for completed proxy logins and stores each player's UUID and username, inserting the
 * pair only when the storage reports it as not yet present.
 */
package net.cyverio.UUIDDB.velocity;

import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.connection.PostLoginEvent;

public class PlayerJoinListener {

    private final UUIDDB plugin;

    public PlayerJoinListener(UUIDDB plugin) {
        this.plugin = plugin;
    }

    @Subscribe
    public void onPlayerJoin(PostLoginEvent e) {
        if (!plugin.getStorage().exists(e.getPlayer().getUniqueId(), e.getPlayer().getUsername())) {
            plugin.getStorage().insert(e.getPlayer().getUniqueId(), e.getPlayer().getUsername());
        }
    }
}
