package org.conqat.engine.index.core;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.conqat.engine.persistence.index.Index;
import org.conqat.engine.persistence.index.IndexBase;
import org.conqat.engine.persistence.store.IStore;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.engine.persistence.store.util.KeyCollectingCallback;
import org.conqat.lib.commons.collections.PairList;

/** Stand-in for the engine's path lookup: resolves outside paths against the uniform paths of the project. */
@Index(name = "path-lookup")
public class PathLookupIndex extends IndexBase {

	/** Constructor. */
	public PathLookupIndex(IStore store) {
		super(store);
	}

	/** Records added and removed uniform paths (called by the host on a commit). */
	public void updatePaths(Collection<String> addedPaths, List<String> removedPaths) throws StorageException {
		PairList<String, byte[]> entries = new PairList<>();
		addedPaths.forEach(path -> entries.add(path, new byte[0]));
		store.putWithStrings(entries);
		store.removeWithStrings(removedPaths);
	}

	/**
	 * Returns the uniform path that best matches the given path: the path itself, else the longest known path the
	 * given one ends with, else the only known path that ends with the given one.
	 */
	public Optional<String> lookupBestPath(String path) throws StorageException {
		String normalized = path.replace('\\', '/');
		while (normalized.startsWith("/")) {
			normalized = normalized.substring(1);
		}
		if (store.getWithString(normalized) != null) {
			return Optional.of(normalized);
		}
		List<byte[]> keys = new ArrayList<>();
		store.scanKeys("", new KeyCollectingCallback(keys));
		String best = null;
		List<String> longer = new ArrayList<>();
		for (byte[] keyBytes : keys) {
			String key = new String(keyBytes, StandardCharsets.UTF_8);
			if (normalized.endsWith("/" + key) && (best == null || key.length() > best.length())) {
				best = key;
			} else if (key.endsWith("/" + normalized)) {
				longer.add(key);
			}
		}
		if (best == null && longer.size() == 1) {
			best = longer.get(0);
		}
		return Optional.ofNullable(best);
	}
}
