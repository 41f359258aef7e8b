/*
 * BungeeCord entry point that loads or creates config.yml, builds a cached storage from the
 * section named by "storage", may register the join listener, and registers the lookup command.
 * Failures only log and return, and the enabled flag becomes true only when every step succeeds.
 * The command reads that flag to report a failed start. The lookup methods forward to the storage.
 */
package net.cyverio.UUIDDB.bungee;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;
import net.cyverio.UUIDDB.core.CachedStorage;
import net.cyverio.UUIDDB.core.Storage;
import net.cyverio.UUIDDB.core.UUIDDBPlugin;
import net.cyverio.UUIDDB.core.StorageException;

public class UUIDDB extends Plugin implements UUIDDBPlugin {
	
	private Storage storage;
	private Configuration cfg;
	/**
	 * One shared YAML provider reads config.yml and the bundled default and also writes the copy
	 * to disk.
	 */
	protected static final ConfigurationProvider ymlCfg = ConfigurationProvider.getProvider(YamlConfiguration.class);
	/**
	 * The proxy does not disable the plugin on a failed start, so this flag is what records
	 * whether onEnable reached its end.
	 */
	private boolean enabled = false;
	
	public void onEnable() {
		// Load Config
		try {
			loadConfig();
		} catch (IOException e) {
			getLogger().severe("Can not load configuration. UUIDDB will not be enabled.");
			e.printStackTrace();
			return;
		}
		// This value is read before the storage type is known, so the unknown-host message always
		// names mongo.host, even when another type is configured.
		String mongoHost = getConfig().getString("mongo.host", "localhost");
		String storageType = getConfig().getString("storage", "mongo");
		try {
			Object typeValue = getConfig().get(storageType);
			// getDefault takes the value from the configuration's defaults. Only a Map result is
			// used, as the fallback map for the storage.
			Object typeDefault = getConfig().getDefault(storageType);
			Map<String,Object> values = new HashMap<>();
			Map<String,Object> defaults = new HashMap<>();
			// A section's values are copied. Any other value is ignored, and the empty map stays in place.
			if (typeValue != null && typeValue instanceof Map<?,?>) values = (Map<String, Object>) typeValue;
			if (typeValue instanceof Configuration) for (String key : ((Configuration) typeValue).getKeys()) values.put(key, ((Configuration) typeValue).get(key));
			if (typeDefault != null && typeDefault instanceof Map<?,?>) defaults = (Map<String, Object>) typeDefault;
			// The cache size defaults to 1000 when "cachesize" is absent.
			storage = new CachedStorage(this, new Storage.Config(storageType, values, defaults), getConfig().getInt("cachesize", 1000));
			if (getConfig().getBoolean("log")) 
				getProxy().getPluginManager().registerListener(this, new PlayerJoinListener(this));
			// The command is registered only after the storage exists. Its name is "uuiddb", it
			// needs the "uuiddb.command" permission, and it has the aliases "uuidinfo" and "uuid".
			getProxy().getPluginManager().registerCommand(this, new UuidDbCommand(this, "uuiddb", "uuiddb.command", "uuidinfo", "uuid"));
		} catch (UnknownHostException e) {
			getLogger().severe("Unknown host: " + mongoHost);
			return;
		} catch (StorageException e) {
			getLogger().severe(e.getMessage());
			e.printStackTrace();
			getLogger().severe("Failed to connect to mongodb");
			return;
		} catch (ClassNotFoundException e) {
			getLogger().severe(e.getMessage());
			return;
		}
		enabled = true;
	}
	
	public void onDisable() {
		// storage is null if the config failed to load or if construction threw.
		if (getStorage() != null) getStorage().disable();
	}
	
	@Deprecated
	public static UUIDDB getInstance() {
		return (UUIDDB) ProxyServer.getInstance().getPluginManager().getPlugin("UUIDDB");
	}
	
	@Override
	public Storage getStorage() {
		return this.storage;
	}
	
	@Override
	public boolean isEnabled() { return this.enabled; }
	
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
	
	/**
	 * Loads config.yml only while cfg is null, so later calls keep the configuration already
	 * loaded. When the file is missing, its folder and an empty file are created. The bundled
	 * config.yml resource is then read and saved over that file, so the first run writes the
	 * default settings to disk.
	 */
	private void loadConfig() throws IOException {
		if(cfg == null) {
			File configFile = new File(getDataFolder().getAbsoluteFile() + "/config.yml");
			if(!configFile.exists()) {
				if(!configFile.getParentFile().exists()) {
					configFile.getParentFile().mkdirs();
				}
				configFile.createNewFile();
				cfg = ymlCfg.load(configFile);
				InputStreamReader isr_cfg = new InputStreamReader(getResourceAsStream("config.yml"));
				cfg = ymlCfg.load(isr_cfg);
				isr_cfg.close();
				ymlCfg.save(cfg, configFile);
			} else {
				cfg = ymlCfg.load(configFile);
			}
		}
	}
	
	/**
	 * Returns null until loadConfig has succeeded.
	 */
	private Configuration getConfig() {
		return cfg;
	}
}
