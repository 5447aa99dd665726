package com.melnevo.index.testgap.trend;

import com.melnevo.index.testgap.MethodLocation;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.conqat.engine.index.shared.CommitDescriptor;
import org.conqat.engine.persistence.index.SerializationBasedValueIndexBase;
import org.conqat.engine.persistence.store.IStore;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.lib.commons.collections.PairList;

/**
 * Stores the methods that a coverage upload newly covered: per commit and partition the keys of the method locations
 * ({@link MethodLocation#toIndexKey()}).
 */
public class NewlyCoveredMethodsIndex extends SerializationBasedValueIndexBase<HashSet<String>> {

	/** Constructor. */
	public NewlyCoveredMethodsIndex(IStore store) {
		super(store);
	}

	/** Stores the methods that the upload into the partition at the commit newly covered. */
	public void setNewlyCoveredMethods(CommitDescriptor commit, String partition, Set<String> locationKeys)
			throws StorageException {
		PairList<String, HashSet<String>> values = new PairList<>();
		// The copy gives the HashSet the index stores, whatever Set the caller passed.
		values.add(makeKey(commit, partition), new HashSet<>(locationKeys));
		setValues(values);
	}

	/** Returns the methods that the uploads into the partitions at the commit newly covered. */
	public Set<MethodLocation> getNewlyCoveredMethodLocations(CommitDescriptor commit, List<String> partitions)
			throws StorageException {
		Set<MethodLocation> locations = new HashSet<>();
		for (String partition : partitions) {
			// Partitions without an upload at the commit are skipped.
			HashSet<String> keys = getValue(makeKey(commit, partition));
			if (keys != null) {
				// A malformed stored key makes fromIndexKey throw IllegalArgumentException.
				keys.forEach(key -> locations.add(MethodLocation.fromIndexKey(key)));
			}
		}
		return locations;
	}

	/** Returns the keys of the methods that any upload covered. */
	public Set<String> getAllCoveredMethodKeys() throws StorageException {
		Set<String> keys = new HashSet<>();
		for (String key : getAllKeys()) {
			// Combines the sets of all commits and partitions, so a method covered once stays
			// covered.
			keys.addAll(getValue(key));
		}
		return keys;
	}

	/** Returns the key of the commit and partition. */
	private static String makeKey(CommitDescriptor commit, String partition) {
		// For example, branch main, timestamp 1000 and partition Unit give main:1000:Unit.
		return commit.getBranchName() + ":" + commit.getTimestamp() + ":" + partition;
	}
}
