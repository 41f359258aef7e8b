package net.cyverio.UUIDDB.bungee;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.PrintStream;
import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

import net.cyverio.UUIDDB.HostIT;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;
import stubs.BungeeProxy;
import stubs.Host;

class BungeeIT extends HostIT {
	
	BungeeIT() {
		super("plugins/UUIDDB");
	}
	
	@Override
	protected Host host() throws Exception {
		// A real proxy starts once per process; the tests start several.
		Field instance = ProxyServer.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Setting the static field to null drops the proxy from any earlier start, including the
		// first start in answersTheCommand.
		instance.set(null, null);
		return new BungeeProxy(folder.toFile(), new PrintStream(console, true));
	}
	
	@Test
	void recordsLoginsAndAnswersTheCommand() throws Exception {
		Host proxy = answersTheCommand("Usage: /uuiddb <uuid|username>");
		Plugin plugin = ProxyServer.getInstance().getPluginManager().getPlugin("UUIDDB");
		Object uuiddb = call(plugin, "getInstance");
		assertSame(plugin, uuiddb);
		assertEquals(alice.toString(), call(uuiddb, "getUUIDByName", "Alice"));
		stopClosesTheStorage(proxy);
	}
}
