package org.conqat.engine.persistence.store;

/** Stand-in for the engine's store scan callback: is handed each scanned key with its value. */
@FunctionalInterface
public interface IKeyValueCallback {

	/** Handles one scanned entry. */
	void callback(byte[] key, byte[] value);
}
