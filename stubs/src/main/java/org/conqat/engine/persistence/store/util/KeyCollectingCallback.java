package org.conqat.engine.persistence.store.util;

import java.util.List;

import org.conqat.engine.persistence.store.IKeyValueCallback;

/** Stand-in for the engine's scan callback that collects the keys it is given. */
public class KeyCollectingCallback implements IKeyValueCallback {

	/** The list the keys are added to. */
	private final List<byte[]> keys;

	/** Constructor. */
	public KeyCollectingCallback(List<byte[]> keys) {
		this.keys = keys;
	}

	/** Collects the key of a scanned entry. */
	@Override
	public void callback(byte[] key, byte[] value) {
		keys.add(key);
	}
}
