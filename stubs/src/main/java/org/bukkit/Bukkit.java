// Stand-in for the Bukkit API, as this project calls it.
package org.bukkit;

import stubs.BukkitServer;

public final class Bukkit {

	private static BukkitServer server;

	public static BukkitServer getServer() {
		return server;
	}

	public static void setServer(BukkitServer server) {
		Bukkit.server = server;
	}
}
