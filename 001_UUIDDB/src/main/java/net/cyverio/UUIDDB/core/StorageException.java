package net.cyverio.UUIDDB.core;

/**
 * A storage failure, such as a database that can't be reached.
 */
public class StorageException extends RuntimeException {
	
	public StorageException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
