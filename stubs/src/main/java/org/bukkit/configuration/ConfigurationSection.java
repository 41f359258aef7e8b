// Stand-in for the Bukkit API, as this project calls it.
package org.bukkit.configuration;

import java.util.Map;

/**
 * Values read from YAML, where a dotted path names a nested key, in front of the defaults.
 */
public class ConfigurationSection {

	private final Map<String, Object> values;
	private final ConfigurationSection defaults;

	public ConfigurationSection(Map<String, Object> values, ConfigurationSection defaults) {
		this.values = values;
		this.defaults = defaults;
	}

	private Object get(String path, boolean orDefault) {
		Object value = values;
		for (String key : path.split("\\.")) value = value instanceof Map<?, ?> map ? map.get(key) : null;
		return value == null && orDefault && defaults != null ? defaults.get(path, true) : value;
	}

	public String getString(String path, String def) {
		Object value = get(path, true);
		return value == null ? def : value.toString();
	}

	public int getInt(String path, int def) {
		return get(path, true) instanceof Number number ? number.intValue() : def;
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path, true));
	}

	@SuppressWarnings("unchecked")
	public ConfigurationSection getConfigurationSection(String path) {
		ConfigurationSection section = defaults == null ? null : defaults.getConfigurationSection(path);
		Object value = get(path, false);
		return value instanceof Map ? new ConfigurationSection((Map<String, Object>) value, section) : section;
	}

	public Map<String, Object> getValues(boolean deep) {
		// Returns the stored map whatever deep is, unlike Bukkit, which builds a new map and, with
		// deep, adds the nested paths.
		return values;
	}

	public ConfigurationSection getDefaultSection() {
		return defaults;
	}
}
