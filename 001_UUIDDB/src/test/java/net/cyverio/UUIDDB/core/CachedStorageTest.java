/*
 * Checks CachedStorage against an in-memory MongoDB on a free port with a cache of one entry. Each
 * lookup therefore runs once against the database and once against what the first pass cached.
 */
package net.cyverio.UUIDDB.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

class CachedStorageTest {
	
	@Test
	void keepsOneRecordPerUUIDAndLooksUpPastTheCacheSize() throws Exception {
		MongoServer mongo = new MongoServer(new MemoryBackend());
		// The port goes in as an Integer, which Config reads back as its text.
		Storage.Config config = new Storage.Config("mongo", Map.of("port", mongo.bind().getPort()));
		// With a cache size of 1, only Carol's pair is cached after her insert, so the first pass
		// must reach MongoDB for Alicia.
		CachedStorage storage = new CachedStorage(null, config, 1);
		UUID alice = UUID.randomUUID();
		storage.insert(alice, "Alice");
		// Re-inserting the same UUID replaces the name, so 'Alice' must not be found in any case.
		storage.insert(alice, "Alicia");
		storage.insert(UUID.randomUUID(), "Carol");
		// From MongoDB, then from the cache.
		for (int lookup = 0; lookup < 2; lookup++) {
			assertNull(storage.getUUIDByName("Alice", false));
			assertNull(storage.getUUIDByName("alicia"));
			// A case-insensitive hit is not cached. getNameByUUID below caches Alicia, so the
			// second pass answers this line from the map.
			assertEquals(alice.toString(), storage.getUUIDByName("ALICIA", false));
			assertEquals("Alicia", storage.getNameByUUID(alice.toString()));
			assertTrue(storage.exists(alice, "Alicia"));
			assertFalse(storage.exists(alice, "alicia") || storage.exists(alice, "Alice"));
		}
		mongo.shutdownNow();
	}
}
