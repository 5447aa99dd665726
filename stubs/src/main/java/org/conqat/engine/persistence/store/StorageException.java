package org.conqat.engine.persistence.store;

import org.conqat.engine.core.core.ConQATException;

/** Stand-in for the engine's storage exception: thrown by stores and indexes. */
public class StorageException extends ConQATException {

	private static final long serialVersionUID = 1L;

	/** Constructor. */
	public StorageException(String message) {
		super(message);
	}

	/** Constructor. */
	public StorageException(String message, Throwable cause) {
		super(message, cause);
	}
}
