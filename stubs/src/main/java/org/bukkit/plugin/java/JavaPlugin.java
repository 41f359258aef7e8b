// Stand-in for the Bukkit API, as this project calls it.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import stubs.BukkitServer;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {

	private BukkitServer server;
	private String name;
	private File config;
	private ConfigurationSection values;
	private boolean enabled;

	public final void init(BukkitServer server, String name, File dataFolder) {
		this.server = server;
		this.name = name;
		this.config = new File(dataFolder, "config.yml");
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public final BukkitServer getServer() {
		return server;
	}

	public final String getName() {
		return name;
	}

	public Logger getLogger() {
		// A plain JDK logger named after the plug-in, whereas Bukkit gives each plug-in a logger
		// tied to the server's.
		return Logger.getLogger(name);
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final void setEnabled(boolean enabled) {
		if (this.enabled == enabled) return;
		this.enabled = enabled;
		try {
			if (enabled) onEnable();
			else onDisable();
		} catch (RuntimeException e) {
			// Only RuntimeException is caught here, whereas Bukkit also catches errors thrown
			// while enabling.
			getLogger().log(Level.SEVERE, "Error occurred while " + (enabled ? "enabling " : "disabling ") + name, e);
		}
	}

	/**
	 * The data folder's config.yml in front of the jar's.
	 */
	public ConfigurationSection getConfig() {
		try {
			if (values == null) values = new ConfigurationSection(config.exists() ? load(config.toURI().toURL()) : new HashMap<>(),
					new ConfigurationSection(load(getClass().getClassLoader().getResource("config.yml")), null));
			return values;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static Map<String, Object> load(URL url) throws IOException {
		try (InputStream in = url.openStream()) {
			Map<String, Object> values = new Yaml().load(in);
			return values == null ? new HashMap<>() : values;
		}
	}

	public void saveDefaultConfig() {
		if (config.exists()) return;
		config.getParentFile().mkdirs();
		try (InputStream bundled = getClass().getClassLoader().getResourceAsStream("config.yml")) {
			Files.copy(bundled, config.toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
