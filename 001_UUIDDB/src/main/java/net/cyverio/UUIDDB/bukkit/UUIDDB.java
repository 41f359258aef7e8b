/*
 * Bukkit entry point that builds a cached storage from the config section named by the "storage"
 * key, may register the join listener, and exposes the storage along with deprecated lookup
 * shortcuts that forward to it. Any setup failure logs, disables the plugin and returns before the
 * default config is saved.
 */
package net.cyverio.UUIDDB.bukkit;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.UUID;

import net.cyverio.UUIDDB.core.CachedStorage;
import net.cyverio.UUIDDB.core.Storage;
import net.cyverio.UUIDDB.core.UUIDDBPlugin;
import net.cyverio.UUIDDB.core.StorageException;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.java.JavaPlugin;

public class UUIDDB extends JavaPlugin implements UUIDDBPlugin {
	
	private Storage storage;
	
	public void onEnable() {
		// The "storage" value picks both the backend type and the config section that is read for
		// it. When the key is absent it falls back to "mongo".
		String storageType = getConfig().getString("storage", "mongo");
		try {
			ConfigurationSection typeSection = getConfig().getConfigurationSection(storageType);
			// With no section for the type, the storage gets an empty value map. Otherwise it gets
			// the section's direct values and, when a default section exists, that section's
			// direct values too. The cache size defaults to 1000.
			storage = new CachedStorage(this, (typeSection != null ? new Storage.Config(storageType,
					typeSection.getValues(false), typeSection.getDefaultSection() == null ? null : typeSection.getDefaultSection().getValues(false)) : new Storage.Config(storageType, new HashMap<String, Object>())), getConfig().getInt("cachesize", 1000));
			// Join logging is off unless "log" is true.
			if (getConfig().getBoolean("log")) 
				getServer().getPluginManager().registerEvents(new PlayerJoinListener(this), this);
		} catch (UnknownHostException e) {
			// The reported host is read from the "<type>.host" key and defaults to "localhost".
			getLogger().severe("Unknown host: " + getConfig().getString(storageType + ".host", "localhost"));
			getServer().getPluginManager().disablePlugin(this);
			return;
		} catch (StorageException e) {
			e.printStackTrace();
			getLogger().severe("Failed to connect to mongodb");
			getServer().getPluginManager().disablePlugin(this);
			return;
		} catch (ClassNotFoundException e) {
			getLogger().severe(e.getMessage());
			getServer().getPluginManager().disablePlugin(this);
			return;
		}
		// Every failure branch returns before this point, so a failed start never writes the
		// default config.
		saveDefaultConfig();
	}
	
	public void onDisable() {
		// storage stays null when construction threw, and this check guards against that case.
		if (getStorage() != null) getStorage().disable();
	}
	
	@Deprecated
	public static UUIDDB getInstance() {
		return (UUIDDB) Bukkit.getServer().getPluginManager().getPlugin("UUIDDB");
	}
	
	@Override
	public Storage getStorage() {
		return this.storage;
	}

	@Override
	@Deprecated
	public String getNameByUUID(UUID uuid) {
		return getNameByUUID(uuid.toString());
	}

	@Override
	@Deprecated
	public String getNameByUUID(String uuid) {
		return getStorage().getNameByUUID(uuid);
	}

	@Override
	@Deprecated
	public void insert(UUID uniqueId, String name) {
		getStorage().insert(uniqueId, name);
	}

	@Override
	@Deprecated
	public boolean exists(UUID uuid, String name) {
		return getStorage().exists(uuid, name);
	}

	@Override
	@Deprecated
	public String getUUIDByName(String name) {
		return getStorage().getUUIDByName(name);
	}

	@Override
	@Deprecated
	public String getUUIDByName(String name, boolean casesensitive) {
		return getStorage().getUUIDByName(name, casesensitive);
	}

}
