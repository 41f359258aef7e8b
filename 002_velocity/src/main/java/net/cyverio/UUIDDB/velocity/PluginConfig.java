/*
 * Reads the Velocity plug-in's YAML config with Configurate. createDefaultConfig copies the
 * bundled config.yml when no file exists, load parses the file into a root node, and the getters
 * walk that node by dotted path. load must run before any getter, since root starts null and is
 * set only there.
 */
package net.cyverio.UUIDDB.velocity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.spongepowered.configurate.ConfigurationNode;
import org.spongepowered.configurate.yaml.YamlConfigurationLoader;

/**
 * The plugin's config.yml. A dotted path such as "mongo.host" names a nested key.
 */
public class PluginConfig {

    private final UUIDDB plugin;
    private final Path file;
    private ConfigurationNode root;

    public PluginConfig(UUIDDB plugin, Path file) {
        this.plugin = plugin;
        this.file = file;
    }

    public void createDefaultConfig() throws IOException {
        // An existing file is never overwritten, so a user's edits survive restarts.
        if (Files.notExists(file)) {
            Files.createDirectories(file.getParent());
            try (InputStream bundled = plugin.getClass().getResourceAsStream("/config.yml")) {
                Files.copy(bundled, file);
            }
        }
    }

    public void load() throws IOException {
        root = YamlConfigurationLoader.builder().path(file).build().load();
    }

    public String getString(String path, String def) {
        return getRawConfig(path).getString(def);
    }

    public int getInt(String path, int def) {
        return getRawConfig(path).getInt(def);
    }

    public boolean getBoolean(String path) {
        // No default is given, so a missing value reads as false.
        return getRawConfig(path).getBoolean();
    }

    public ConfigurationNode getRawConfig(String path) {
        // Splits on literal dots, so 'mongo.host' becomes the path mongo, host. A missing key
        // gives a virtual node whose getters return the given default.
        return root.node((Object[]) path.split("\\."));
    }
}
