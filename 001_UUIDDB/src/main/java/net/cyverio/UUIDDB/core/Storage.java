package net.cyverio.UUIDDB.core;

import java.util.Map;
import java.util.UUID;

/**
 * One name per player UUID. Lookups answer null for unknown players.
 */
public interface Storage {
	
	String getNameByUUID(UUID uuid);
	
	default String getNameByUUID(String uuid) {
		return getNameByUUID(UUID.fromString(uuid));
	}
	
	default String getUUIDByName(String name) {
		return getUUIDByName(name, true);
	}
	
	String getUUIDByName(String name, boolean casesensitive);
	
	/**
	 * Replaces the name that a known UUID had.
	 */
	void insert(UUID uuid, String name);
	
	/**
	 * True only for this exact pair.
	 */
	boolean exists(UUID uuid, String name);
	
	void disable();
	
	/**
	 * The storage type and its settings: from the values, else from the defaults, which may be null.
	 */
	class Config {
		
		private final String type;
		private final Map<String, Object> values;
		private final Map<String, Object> defaults;
		
		public Config(String type, Map<String, Object> values) {
			this(type, values, null);
		}
		
		public Config(String type, Map<String, Object> values, Map<String, Object> defaults) {
			this.type = type;
			this.values = values;
			this.defaults = defaults;
		}
		
		public String getType() {
			return type;
		}
		
		/**
		 * Numbers are read as strings too, so the port 27017 and "27017" are the same.
		 */
		public String getString(String key, String def) {
			Object value = values.get(key);
			if (value == null && defaults != null) value = defaults.get(key);
			return value == null ? def : value.toString();
		}
	}
}
