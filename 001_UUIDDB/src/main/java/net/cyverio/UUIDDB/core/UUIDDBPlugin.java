/*
 * Declares what a host's plug-in offers: its Storage, whether it is enabled and its logger, plus
 * deprecated lookups with the same signatures as Storage's methods.
 */
package net.cyverio.UUIDDB.core;

import java.util.UUID;
import java.util.logging.Logger;

public interface UUIDDBPlugin {
	
	Storage getStorage();
	
	boolean isEnabled();
	
	Logger getLogger();
	
	@Deprecated
	String getNameByUUID(UUID uuid);
	
	@Deprecated
	String getNameByUUID(String uuid);
	
	@Deprecated
	void insert(UUID uniqueId, String name);
	
	@Deprecated
	boolean exists(UUID uuid, String name);
	
	@Deprecated
	String getUUIDByName(String name);
	
	@Deprecated
	String getUUIDByName(String name, boolean casesensitive);
	
}
