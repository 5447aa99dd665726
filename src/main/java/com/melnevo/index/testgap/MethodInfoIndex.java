package com.melnevo.index.testgap;

import java.util.ArrayList;
import java.util.List;

import org.conqat.engine.persistence.index.IProjectIndex;
import org.conqat.engine.persistence.index.Index;
import org.conqat.engine.persistence.index.IndexBase;
import org.conqat.engine.persistence.index.schema.EStorageOption;
import org.conqat.engine.persistence.store.IStore;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.lib.commons.collections.PairList;

/** Stores for each uniform path the {@link MethodInfoContainer} with the method infos of that file. */
@Index(name = MethodInfoIndex.INDEX_NAME, options = { EStorageOption.COMPRESSED, EStorageOption.BRANCHED })
public class MethodInfoIndex extends IndexBase implements IProjectIndex {

	/** The name of this index. */
	public static final String INDEX_NAME = "tga-method-info";

	/** Constructor. */
	public MethodInfoIndex(IStore store) {
		super(store);
	}

	/** Stores the method infos of the file; an empty container removes the file's entry. */
	public void setMethodInfos(String uniformPath, MethodInfoContainer container) throws StorageException {
		// Removing instead of writing keeps an empty file from leaving an entry behind for later
		// lookups.
		if (container.isEmpty()) {
			store.removeWithStrings(List.of(uniformPath));
			return;
		}
		PairList<String, byte[]> entry = new PairList<>();
		entry.add(uniformPath, MethodInfoContainer.serialize(container));
		store.putWithStrings(entry);
	}

	/** Returns the method infos of the files with exactly the given uniform paths. */
	public List<AssociatedMethodInfo> getAssociatedMethodInfosForExactPaths(List<String> uniformPaths)
			throws StorageException {
		// Values come back aligned with the paths; a null value means no entry, and that path is
		// skipped.
		List<byte[]> values = store.getWithStrings(uniformPaths);
		List<AssociatedMethodInfo> result = new ArrayList<>();
		for (int i = 0; i < uniformPaths.size(); i++) {
			if (values.get(i) != null) {
				// Results follow the order of the paths, so a path given twice yields its methods
				// twice.
				result.addAll(MethodInfoContainer.deserialize(values.get(i)).getAllMethodInfos(uniformPaths.get(i)));
			}
		}
		return result;
	}

	/** Returns the method infos of the file with exactly the given uniform path. */
	public List<AssociatedMethodInfo> getAssociatedMethodInfosForExactPath(String uniformPath) throws StorageException {
		return getAssociatedMethodInfosForExactPaths(List.of(uniformPath));
	}
}
