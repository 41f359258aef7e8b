package net.cyverio.UUIDDB.bukkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintStream;
import java.nio.file.Files;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;

import net.cyverio.UUIDDB.HostIT;
import stubs.BukkitServer;
import stubs.Host;

class BukkitIT extends HostIT {
	
	BukkitIT() {
		super("plugins/UUIDDB");
	}
	
	@Override
	protected Host host() throws Exception {
		return new BukkitServer(folder.toFile(), new PrintStream(console, true));
	}
	
	@Override
	protected boolean enabled(Host host) {
		// Reads the plug-in's enabled flag directly instead of probing a command on the console.
		return Bukkit.getServer().getPluginManager().getPlugin("UUIDDB").isEnabled();
	}
	
	@Test
	void recordsJoiningPlayersWhenLogIsTrue() throws Exception {
		startMongo();
		Host server = start("");
		server.handle("join Alice " + alice);
		// The storage object is kept past stop so the test can show that the same object then
		// throws.
		Object storage = call(Bukkit.getServer().getPluginManager().getPlugin("UUIDDB"), "getStorage");
		server.handle("stop");
		assertThrows(IllegalStateException.class, () -> call(storage, "getNameByUUID", alice));
		
		// The first start wrote config.yml. Flipping log to false means Bob's join below must not
		// be stored.
		Files.writeString(config(), Files.readString(config()).replace("log: true", "log: false"));
		server = start("");
		UUID bob = UUID.randomUUID();
		server.handle("join Bob " + bob);
		JavaPlugin plugin = Bukkit.getServer().getPluginManager().getPlugin("UUIDDB");
		Object uuiddb = call(plugin, "getInstance");
		assertSame(plugin, uuiddb);
		// Alice was recorded before the restart, so she comes back from MongoDB through the
		// deprecated lookups on the instance.
		assertEquals("Alice", call(uuiddb, "getNameByUUID", alice));
		assertEquals(alice.toString(), call(uuiddb, "getUUIDByName", "Alice"));
		// Uses the String overload. The answer is null because Bob joined while log was false.
		assertNull(call(uuiddb, "getNameByUUID", bob.toString()));
	}
	
	@Test
	void aFailedStartWritesNoConfig() throws Exception {
		// No MongoDB is started, so the connection fails and the config must not be written.
		start("");
		await("Failed to connect to mongodb");
		assertTrue(Files.notExists(config()));
	}
}
