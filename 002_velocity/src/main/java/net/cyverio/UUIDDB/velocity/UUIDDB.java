/*
 * Starts the plugin on the Velocity proxy. On proxy initialization it loads config.yml from the
 * data directory, builds a cached storage from the configured backend section, and registers the
 * join listener and the uuiddb command. The enabled flag becomes true only when every step of that
 * sequence succeeds. At proxy shutdown, a storage that was created is disabled again. The
 * deprecated lookup and insert methods forward to that storage object.
 */
package net.cyverio.UUIDDB.velocity;

import com.google.inject.Inject;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.event.proxy.ProxyShutdownEvent;
import com.velocitypowered.api.plugin.PluginDescription;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.ProxyServer;

import java.io.IOException;
import java.net.UnknownHostException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import net.cyverio.UUIDDB.core.CachedStorage;
import net.cyverio.UUIDDB.core.Storage;
import net.cyverio.UUIDDB.core.StorageException;
import net.cyverio.UUIDDB.core.UUIDDBPlugin;

import org.spongepowered.configurate.ConfigurationNode;

public class UUIDDB implements UUIDDBPlugin {

    private final ProxyServer proxy;
    private final Logger logger;
    private final Path dataFolder;
    private Storage storage;
    private PluginConfig cfg;
    /**
     * Stays false after any failed startup step; the command reads it to choose between usage text
     * and a failure notice.
     */
    private boolean enabled = false;

    @Inject
    public UUIDDB(ProxyServer proxy, Logger logger, @DataDirectory Path dataFolder) {
        this.proxy = proxy;
        this.logger = logger;
        this.dataFolder = dataFolder;
    }

    @Subscribe
    public void onProxyInitialization(ProxyInitializeEvent event) {
        try {
            loadConfig();
        } catch (IOException e) {
            getLogger().severe("Can not load configuration. UUIDDB will not be enabled.");
            e.printStackTrace();
            return;
        }
        // Read only to name the host in the unknown-host log message.
        String mongoHost = getConfig().getString("mongo.host", "localhost");
        // Names both the backend type and the config section that holds its settings; when unset
        // it is mongo.
        String storageType = getConfig().getString("storage", "mongo");
        try {
            ConfigurationNode storageNode = getConfig().getRawConfig(storageType);
            Map<String, Object> values = new HashMap<>();
            // Flattens the section's direct children into string values, so a section mysql with
            // host: db and port: 3306 yields {host=db, port=3306}; a section that is not a map
            // leaves the map empty.
            if (storageNode.isMap()) {
                storageNode.childrenMap().forEach((key, value) ->values.put(key.toString(), value.getString()));
            }
            // The cache size is 1000 entries when cachesize is not set.
            storage = new CachedStorage(this, new Storage.Config(storageType, values), getConfig().getInt("cachesize", 1000));

            // Joins are recorded only when the log option reads as true.
            if (getConfig().getBoolean("log")) {
                proxy.getEventManager().register(this, new PlayerJoinListener(this));
            }

            // register commands
            proxy.getCommandManager().register(
                    proxy.getCommandManager().metaBuilder("uuiddb").aliases("uuidinfo", "uuid").plugin(this).build(),
                    new UuidDbCommand(this, "uuiddb.command")
            );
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
        // Reached only when no exception left the block above, so the command and, where
        // configured, the listener are already registered when this is set.
        enabled = true;
    }

    @Subscribe
    public void onDisable(ProxyShutdownEvent event) {
        // Storage is still null when startup failed before it was assigned, hence the check.
        if (getStorage() != null) getStorage().disable();
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Storage getStorage() {
        return storage;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    @Deprecated
    public String getNameByUUID(UUID uuid) {
        // Converts the UUID to its string form and reuses the string overload.
        return this.getNameByUUID(uuid.toString());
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
     * Runs its body at most once per instance because cfg is only built while null;
     * createDefaultConfig is called before load on the same file.
     */
    private void loadConfig() throws IOException {
        if (cfg == null) {
            cfg = new PluginConfig(this, dataFolder.resolve("config.yml"));
            cfg.createDefaultConfig();
            cfg.load();
        }
    }

    private PluginConfig getConfig() {
        return cfg;
    }

    public ProxyServer getProxy() {
        return proxy;
    }

    public PluginDescription getDescription() {
        return proxy.getPluginManager().fromInstance(this).get().getDescription();
    }
}
