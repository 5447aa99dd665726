package com.melnevo.index.external;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.conqat.engine.persistence.index.Index;
import org.conqat.engine.persistence.index.schema.EStorageOption;
import org.conqat.engine.persistence.store.IStore;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.engine.persistence.store.util.StorageUtils;
import org.conqat.engine.service.shared.data.external_analysis.ExternalAnalysisResults;
import org.conqat.lib.commons.collections.CollectionUtils;
import org.conqat.lib.commons.collections.PairList;
import org.conqat.lib.commons.string.StringUtils;

/** Index containing all results contained in external analysis reports. */
@Index(name = ExternalAnalysisResultIndex.INDEX_NAME, options = {EStorageOption.COMPRESSED, EStorageOption.BRANCHED,
		EStorageOption.NO_ROLLBACK, EStorageOption.BACKUP})
public class ExternalAnalysisResultIndex extends CommitAssociatedExternalUploadIndexBase<ExternalAnalysisCommitInfo> {

	// Name under which this index is registered through the @Index annotation above.
	public static final String INDEX_NAME = "external-analysis-results";

	/** Separator between partition and path in the stored keys. */
	public static final String PARTITION_SEPARATOR = "##";

	public ExternalAnalysisResultIndex(IStore store) {
		super(store);
	}

	/** Returns the analysis results for a list of paths. */
	public List<ExternalAnalysisResults> getAnalysisResults(String partition, List<String> paths)
			throws StorageException {
		List<String> keys = new ArrayList<>();

		for (String path : paths) {
			keys.add(makePathKey(partition, path));
		}

		// Results come back in the same order as the given paths, one per key, and each stored
		// value is deserialized.
		return CollectionUtils.mapWithException(store.getWithStrings(keys),
				bytes -> StorageUtils.deserialize(bytes));
	}

	/** Sets a list of analysis results. */
	public void setAnalysisResults(String partition,
			PairList<String, ExternalAnalysisResults> pathToResultValues) throws StorageException {
		PairList<String, byte[]> keysValues = new PairList<>();

		for (int i = 0; i < pathToResultValues.size(); i++) {
			// Each path is combined with the partition into a key, so the same path in two
			// partitions is stored separately.
			keysValues.add(makePathKey(partition, pathToResultValues.getFirst(i)),
					StorageUtils.serialize(pathToResultValues.getSecond(i)));
		}

		store.putWithStrings(keysValues);
	}

	/** Returns all element paths stored for the given partition. */
	public List<String> getAllElementPaths(String partition) throws StorageException {
		// The list is synchronized because the scan callback may add to it from more than one
		// thread.
		List<String> paths = Collections.synchronizedList(new ArrayList<>());
		// A key with an empty path is just the partition followed by the separator, so this prefix
		// matches every key of the partition. For partition "p" it is "p##".
		String prefix = makePathKey(partition, "");

		// Only keys are read. The prefix is stripped from each key, so callers get back the bare
		// paths they stored.
		store.scanKeys(StringUtils.stringToBytes(prefix),
				(key, value) -> paths.add(StringUtils.stripPrefix(StringUtils.bytesToString(key), prefix)));

		return paths;
	}

	/** Removes the results for the given paths. */
	public void removeElementResults(String partition, List<String> pathsToDelete) throws StorageException {
		List<String> keys = new ArrayList<>();

		for (String path : pathsToDelete) {
			keys.add(makePathKey(partition, path));
		}

		// All keys for one partition are removed in a single store call. Paths that have no stored
		// results still produce keys.
		store.removeWithStrings(keys);
	}

	/** Returns the fully qualified key for the given partition and path. */
	public static String makePathKey(String partition, String path) {
		// Partition and path are joined with no escaping. A partition that itself contains "##"
		// can produce keys that overlap with another partition's prefix scan.
		return partition + PARTITION_SEPARATOR + path;
	}
}
