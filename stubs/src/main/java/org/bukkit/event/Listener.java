// Stand-in for the Bukkit API, as this project calls it.
package org.bukkit.event;

public interface Listener {
}
