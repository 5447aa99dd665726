package org.conqat.engine.index.dependencies;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.conqat.engine.persistence.index.Index;
import org.conqat.engine.persistence.index.SerializationBasedValueIndexBase;
import org.conqat.engine.persistence.store.IStore;
import org.conqat.engine.persistence.store.StorageException;

/**
 * Stand-in for the engine's type index: the names of the types each file defines or uses, stored per uniform path
 * (the engine's type synchronizer, here the host, sets them), read as type names per file and files per type.
 */
@Index(name = "types")
public class TypeIndex extends SerializationBasedValueIndexBase<ArrayList<String>> {

	/** Constructor. */
	public TypeIndex(IStore store) {
		super(store);
	}

	/** Returns, for each file, the names of its types (none for an unknown file). */
	public Collection<Collection<String>> getTypeNamesForFiles(List<String> uniformPaths) throws StorageException {
		List<Collection<String>> result = new ArrayList<>();
		for (ArrayList<String> typeNames : getValues(uniformPaths)) {
			result.add(typeNames == null ? List.of() : typeNames);
		}
		return result;
	}

	/** Returns, for each type name, the files that hold the type. */
	public Collection<Collection<String>> getFilesForTypes(List<String> typeNames) throws StorageException {
		List<String> uniformPaths = new ArrayList<>(getAllKeys());
		List<ArrayList<String>> typeNamesOfFiles = getValues(uniformPaths);
		List<Collection<String>> result = new ArrayList<>();
		for (String typeName : typeNames) {
			List<String> files = new ArrayList<>();
			for (int i = 0; i < uniformPaths.size(); i++) {
				if (typeNamesOfFiles.get(i).contains(typeName)) {
					files.add(uniformPaths.get(i));
				}
			}
			result.add(files);
		}
		return result;
	}
}
