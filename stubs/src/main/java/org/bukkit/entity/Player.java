// Stand-in for the Bukkit API, as this project calls it.
package org.bukkit.entity;

import java.util.UUID;

public record Player(String getName, UUID getUniqueId) {
}
