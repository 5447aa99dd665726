package org.conqat.engine.index.resource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.conqat.engine.index.resource.utils.EResourceType;
import org.conqat.engine.persistence.index.IndexBase;
import org.conqat.engine.persistence.store.IStore;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.engine.persistence.store.util.KeyCollectingCallback;
import org.conqat.lib.commons.collections.PairList;

/** Stand-in for the engine's container index: knows the files of the project and so its directories. */
public class ContainerIndex extends IndexBase {

	/** Constructor. */
	public ContainerIndex(IStore store) {
		super(store);
	}

	/** Records added and removed file paths (called by the host on a commit). */
	public void updatePaths(Collection<String> addedPaths, List<String> removedPaths) throws StorageException {
		PairList<String, byte[]> entries = new PairList<>();
		addedPaths.forEach(path -> entries.add(path, new byte[0]));
		store.putWithStrings(entries);
		store.removeWithStrings(removedPaths);
	}

	/** Returns the type of the resource: a container if files lie below it, a file if known, else null. */
	public EResourceType getResourceType(String uniformPath) throws StorageException {
		List<byte[]> children = new ArrayList<>();
		store.scanKeys(uniformPath + "/", new KeyCollectingCallback(children));
		if (!children.isEmpty()) {
			return EResourceType.CONTAINER;
		}
		if (store.getWithString(uniformPath) != null) {
			return EResourceType.FILE;
		}
		return null;
	}
}
