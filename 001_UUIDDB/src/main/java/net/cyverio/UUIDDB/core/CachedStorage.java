/*
 * Wraps a MongoStorage, the only type the config may name, with an access-ordered LinkedHashMap
 * that holds at most cacheSize UUID-to-name pairs. Every public method is synchronized on this
 * object, so the map and the wrapped storage are used by one thread at a time. Reads try the map
 * first and fall through to MongoDB, caching what they find. Writes go to MongoDB first and then
 * to the map.
 */
package net.cyverio.UUIDDB.core;

import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The storage that the config's type names, with the most recently used players in memory.
 */
public class CachedStorage implements Storage {
	
	private final Storage storage;
	private final Map<UUID, String> cache;
	
	public CachedStorage(UUIDDBPlugin plugin, Storage.Config config, int cacheSize) throws UnknownHostException, ClassNotFoundException {
		if (!config.getType().equals("mongo")) {
			throw new ClassNotFoundException("Unknown storage type: " + config.getType());
		}
		storage = new MongoStorage(config);
		// The third argument true orders entries by access, so each get or put moves a pair to the
		// end. removeEldestEntry runs after each put and drops the least recently used pair once
		// size passes cacheSize: with cacheSize 1, inserting Alice then Carol leaves only Carol.
		cache = new LinkedHashMap<UUID, String>(16, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<UUID, String> eldest) {
				return size() > cacheSize;
			}
		};
	}
	
	@Override
	public synchronized String getNameByUUID(UUID uuid) {
		String name = cache.get(uuid);
		if (name == null) {
			name = storage.getNameByUUID(uuid);
			if (name != null) cache.put(uuid, name);
		}
		return name;
	}
	
	@Override
	public synchronized String getUUIDByName(String name, boolean casesensitive) {
		// Iterating does not count as access, so a hit here does not refresh the pair's recency. A
		// miss is not final either, since the map holds only recent players.
		for (Map.Entry<UUID, String> entry : cache.entrySet()) {
			if (casesensitive ? entry.getValue().equals(name) : entry.getValue().equalsIgnoreCase(name)) {
				return entry.getKey().toString();
			}
		}
		String uuid = storage.getUUIDByName(name, casesensitive);
		// Only an exact lookup tells the stored spelling.
		if (uuid != null && casesensitive) cache.put(UUID.fromString(uuid), name);
		return uuid;
	}
	
	@Override
	public synchronized void insert(UUID uuid, String name) {
		// The database write comes first, so if it throws the cache is left as it was.
		storage.insert(uuid, name);
		cache.put(uuid, name);
	}
	
	@Override
	public synchronized boolean exists(UUID uuid, String name) {
		// A missing entry compares as unequal, so it falls through to the database, as does a
		// cached pair with another name.
		if (name.equals(cache.get(uuid))) return true;
		boolean exists = storage.exists(uuid, name);
		if (exists) cache.put(uuid, name);
		return exists;
	}
	
	@Override
	public synchronized void disable() {
		storage.disable();
		cache.clear();
	}
}
