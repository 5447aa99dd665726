package com.melnevo.index.testimpact;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Iterables;
import com.melnevo.commons.utils.StringPool;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.conqat.engine.persistence.index.IProjectIndex;
import org.conqat.engine.persistence.index.Index;
import org.conqat.engine.persistence.index.PartitionAndTest;
import org.conqat.engine.persistence.index.PartitionIndexBase;
import org.conqat.engine.persistence.index.schema.EStorageOption;
import org.conqat.engine.persistence.store.IStore;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.engine.persistence.store.util.KeyCollectingCallback;
import org.conqat.engine.persistence.store.util.StorageUtils;
import org.conqat.lib.commons.collections.CollectionUtils;
import org.conqat.lib.commons.collections.Pair;
import org.conqat.lib.commons.collections.PairList;
import org.conqat.lib.commons.collections.SetMap;
import org.conqat.lib.commons.string.StringUtils;
import org.conqat.lib.commons.uniformpath.UniformPath;

/**
 * Stores a mapping from each test to all methods that were executed by that test
 * and a reverse mapping from each method to each test that executed it.
 * <p>
 * Entries have the following format:
 * <ul>
 * <li>key: m#<method key></li>
 * <li>value: serialized ArrayList[PartitionAndTest]</li>
 * <li>OR</li>
 * <li>key: partition#t#<test uniform path></li>
 * <li>value: serialized {@link MethodSet}</li>
 * </ul>
 */
@Index(name = TestsToMethodsMapIndex.INDEX_NAME, options = {EStorageOption.COMPRESSED, EStorageOption.BRANCHED})
public class TestsToMethodsMapIndex extends PartitionIndexBase implements IProjectIndex {

	/** The name of this index. */
	public static final String INDEX_NAME = "tests-to-methods";

	/** Prefix marking a test entry */
	private static final String TEST_PREFIX = "t#";

	/** Prefix marking a method entry */
	private static final String METHOD_PREFIX = "m#";

	/**
	 * Timestamp value to pass to the update operations where no timestamp is
	 * relevant.
	 */
	private static final long NO_TIMESTAMP = -1L;

	/**
	 * The maximum number of methods included in a single in-memory update
	 * chunk.
	 */
	private static final int MAX_METHODS_PER_CHUNK = 100;

	public TestsToMethodsMapIndex(IStore store) {
		super(store);
	}

	/** Appends all covered methods/test data to the test impact. */
	public void appendCoverageInfos(long timestamp, SetMap<PartitionAndTest, MethodId> testMethodsList)
			throws StorageException {
		// The method-to-tests entries are updated before the test entries are overwritten, because
		// the diff reads the old test entries. Swapping these steps would make every old set equal
		// the new one, and no method entry would change.
		MethodToTestsMappingUpdater mappingUpdater = calculateChangeOperations(testMethodsList);
		applyOperationsToMethodsToTestsMappings(mappingUpdater);

		// Each test entry is replaced as a whole and stamped with the given timestamp, unlike the
		// diff sets, which carry NO_TIMESTAMP.
		overwriteTestToMethodsMapping(timestamp, testMethodsList);
	}

	/**
	 * Applies all operations from the {@link MethodToTestsMappingUpdater} to
	 * the actual indices. We do this in a batched manner so we never have to
	 * keep all method to tests infos in memory all at the same time.
	 */
	private void applyOperationsToMethodsToTestsMappings(MethodToTestsMappingUpdater mappingUpdater)
			throws StorageException {
		Set<MethodId> affectedMethods = mappingUpdater.getAffectedMethods();
		// Only MAX_METHODS_PER_CHUNK method entries are loaded at a time. For example, 250 affected
		// methods are read, changed and written in chunks of 100, 100 and 50.
		Iterable<List<MethodId>> methodsToUpdateChunked = Iterables.partition(affectedMethods, MAX_METHODS_PER_CHUNK);
		for (List<MethodId> methodsChunk : methodsToUpdateChunked) {
			Map<MethodId, ArrayList<PartitionAndTest>> methodToTestsMapping = getMethodLocationToTestsMapping(
					methodsChunk);
			// Every read of an entry is followed by a write in the same chunk. A method that
			// appears in two chunks could not happen, because the affected methods come from a
			// set.
			mappingUpdater.applyTo(methodToTestsMapping);
			storeMethodsToTestsMapping(methodToTestsMapping);
		}
	}

	/**
	 * Calculates all operations we have to perform on the index. This method
	 * doesn't actually store anything but only calculates the necessary
	 * changes.
	 */
	private MethodToTestsMappingUpdater calculateChangeOperations(
			SetMap<PartitionAndTest, MethodId> testMethodsList) throws StorageException {
		// The keys are copied into a list so that index i lines up with the i-th result of the
		// batched store read below.
		List<PartitionAndTest> currentExecutedTests = new ArrayList<>(testMethodsList.getKeys());
		List<MethodSet> previouslyCoveredMethods = getMethodSetsCoveredBy(currentExecutedTests);

		MethodToTestsMappingUpdater mappingUpdater = new MethodToTestsMappingUpdater();
		for (int i = 0; i < testMethodsList.size(); i++) {
			MethodSet oldMethods = previouslyCoveredMethods.get(i);
			// A test without a stored entry is treated as having covered nothing, so all of its
			// methods count as newly covered.
			if (oldMethods == null) {
				// Only the method content of this placeholder is used, for the diff.
				oldMethods = new MethodSet(NO_TIMESTAMP);
			}

			PartitionAndTest testCase = currentExecutedTests.get(i);
			MethodSet newMethods = new MethodSet(NO_TIMESTAMP, testMethodsList.getCollection(testCase));

			// Only the difference is recorded, so methods covered both before and after leave
			// their method entries untouched.
			MethodSet methodsNotExecutedAnymore = MethodSet.getRelativeComplement(oldMethods, newMethods);
			MethodSet newlyExecutedMethods = MethodSet.getRelativeComplement(newMethods, oldMethods);

			for (MethodId method : methodsNotExecutedAnymore) {
				mappingUpdater.markAsNoLongerCoveredByTest(method, testCase);
			}
			for (MethodId method : newlyExecutedMethods) {
				mappingUpdater.markAsNewlyCoveredByTest(method, testCase);
			}
		}
		return mappingUpdater;
	}

	/**
	 * Uses the provided list of methods and returns a mapping of those method
	 * locations to all tests currently known to cover them.
	 */
	private Map<MethodId, ArrayList<PartitionAndTest>> getMethodLocationToTestsMapping(
			List<MethodId> allAffectedMethods) throws StorageException {
		List<ArrayList<PartitionAndTest>> previouslyCoveringTests = getTestsCoveringMethods(allAffectedMethods);

		Map<MethodId, ArrayList<PartitionAndTest>> mapping = new HashMap<>();
		for (int i = 0; i < allAffectedMethods.size(); i++) {
			// The store returns null for a method with no entry yet. It starts with an empty list
			// so that the updater can add to it.
			ArrayList<PartitionAndTest> tests = previouslyCoveringTests.get(i);
			if (tests == null) {
				tests = new ArrayList<>();
			}
			mapping.put(allAffectedMethods.get(i), tests);
		}
		return mapping;
	}

	/** Stores the methods to tests mapping into the index. */
	private void storeMethodsToTestsMapping(Map<MethodId, ArrayList<PartitionAndTest>> methodLocationToTestsMapping)
			throws StorageException {
		PairList<String, byte[]> updatedEntries = new PairList<>();
		for (MethodId method : methodLocationToTestsMapping.keySet()) {
			ArrayList<PartitionAndTest> tests = methodLocationToTestsMapping.get(method);
			// Each list is written as a whole and replaces the stored value. An empty list is
			// still stored rather than removed.
			updatedEntries.add(makeMethodKey(method), StorageUtils.serialize(tests));
		}
		store.putWithStrings(updatedEntries);
	}

	/** Stores the given index update in the index. */
	/* package */ void storeTestsToMethodsMapIndexUpdate(TestsToMethodsMapIndexUpdate testsToMethodsMapIndexUpdate) throws StorageException {
		// Removal runs first. The update constructor rejects overlapping keys, so the later puts
		// never re-create a deleted key.
		store.removeWithStrings(makeMethodKeys(testsToMethodsMapIndexUpdate.deletedMethodLocations));
		updateMethodToTestsMapping(testsToMethodsMapIndexUpdate.methodLocationToTests, testsToMethodsMapIndexUpdate.replace);
		updateTestToMethodIds(testsToMethodsMapIndexUpdate);
	}

	/** Update the methods to tests mapping using the collected statistics. */
	private void updateMethodToTestsMapping(SetMap<MethodId, PartitionAndTest> methodLocationToTests, boolean replace) throws StorageException {
		// Replace mode writes the given lists directly, with no read, and discards any tests
		// previously stored for those methods. Merge mode reads each stored list and adds to it.
		if (replace) {
			Map<MethodId, ArrayList<PartitionAndTest>> mapping = new HashMap<>();

			for (MethodId method : methodLocationToTests.getKeys()) {
				mapping.put(method, new ArrayList<>(methodLocationToTests.getCollection(method)));
			}

			storeMethodsToTestsMapping(mapping);
		} else {
			MethodToTestsMappingUpdater methodToTestsMappingUpdater = new MethodToTestsMappingUpdater();

			for (Map.Entry<MethodId, Set<PartitionAndTest>> methodLocationToTest : methodLocationToTests) {
				for (PartitionAndTest partitionAndTest : methodLocationToTest.getValue()) {
					methodToTestsMappingUpdater.markAsNewlyCoveredByTest(methodLocationToTest.getKey(), partitionAndTest);
				}
			}

			applyOperationsToMethodsToTestsMappings(methodToTestsMappingUpdater);
		}
	}

	/** Stores the new test coverage in the index, including timestamp. */
	private void updateTestToMethodIds(TestsToMethodsMapIndexUpdate testsToMethodsMapIndexUpdate) throws StorageException {
		PairList<String, byte[]> updatedEntries = new PairList<>();
		for (Map.Entry<PartitionAndTest, MethodSet> entry : testsToMethodsMapIndexUpdate.testToMethodLocations.entrySet()) {
			PartitionAndTest test = entry.getKey();
			MethodSet methodsCoveredByTest = entry.getValue();
			updatedEntries.add(makeTestKey(test), methodsCoveredByTest.serialize());
		}

		store.putWithStrings(updatedEntries);
	}

	/** Returns the tests that are currently known to cover each of the given methods. */
	/* package */ List<ArrayList<PartitionAndTest>> getTestsCoveringMethods(List<MethodId> methods) throws StorageException {
		// The result lines up with the methods by index, and a null stands for a method with no
		// entry. The interned copies keep null as null.
		return CollectionUtils.map(StorageUtils.deserializeValues(store.getWithStrings(makeMethodKeys(methods))), TestsToMethodsMapIndex::intern);
	}

	/** Returns the tests that are currently known to cover a given method. */
	public ArrayList<PartitionAndTest> getTestsCoveringMethod(MethodId method) throws StorageException {
		return intern(StorageUtils.deserialize(store.getWithString(makeMethodKey(method))));
	}

	/**
	 * Overrides the method timestamps and test assignments for the methods
	 * recorded in the given test execution.
	 */
	private void overwriteTestToMethodsMapping(long timestamp, SetMap<PartitionAndTest, MethodId> testMethodsList) throws StorageException {
		PairList<String, byte[]> keysValues = new PairList<>();
		for (PartitionAndTest testCase : testMethodsList.getKeys()) {
			String key = makeTestKey(testCase);
			MethodSet newMethodSet = new MethodSet(timestamp, testMethodsList.getCollection(testCase));
			byte[] value = newMethodSet.serialize();
			keysValues.add(key, value);
		}
		store.putWithStrings(keysValues);
	}

	/** Returns the methods covered by the given tests. */
	/* package */ List<MethodSet> getMethodSetsCoveredBy(List<PartitionAndTest> tests) throws StorageException {
		// Each position holds null when the test has no stored entry. Callers rely on this
		// alignment and check for null.
		return CollectionUtils.map(store.getWithStrings(makeTestKeys(tests)), MethodSet::deserialize);
	}

	/** Builds the key for a {@link PartitionAndTest}. */
	private static String makeTestKey(PartitionAndTest testCase) {
		// The partition goes into the key through makeKey, so the same uniform path is kept apart
		// across partitions.
		return makeKey(testCase.getPartition(), TEST_PREFIX + testCase.getUniformPath());
	}

	/** Builds a list of {@link #makeTestKey(PartitionAndTest)}. */
	private static List<String> makeTestKeys(List<PartitionAndTest> testCases) {
		return CollectionUtils.map(testCases, TestsToMethodsMapIndex::makeTestKey);
	}

	/**
	 * Builds the key for a {@link MethodId}. No partition is used.
	 */
	private static String makeMethodKey(MethodId method) {
		// Method keys carry no partition, so a single method entry lists the tests of all
		// partitions together. Callers filter by partition.
		return METHOD_PREFIX + method.toIndexKey();
	}

	/** Builds a list of {@link #makeMethodKey(MethodId)}. */
	private static List<String> makeMethodKeys(Collection<MethodId> methods) {
		return CollectionUtils.map(methods, TestsToMethodsMapIndex::makeMethodKey);
	}

	/**
	 * Returns all methods in the list that have non-empty coverage
	 * information in the index.
	 *
	 * @param methods       list of methods to analyze. No duplicates!
	 * @return set of methods that have coverage information.
	 */
	public Set<MethodId> retainMethodsWithTestwiseCoverage(List<MethodId> methods) throws StorageException {
		List<String> keys = CollectionUtils.map(methods, TestsToMethodsMapIndex::makeMethodKey);
		// The values line up with the methods by index. A duplicate method would only be looked up
		// twice.
		List<ArrayList<PartitionAndTest>> testsPerMethod = StorageUtils.deserializeValues(store.getWithStrings(keys));
		Set<MethodId> methodsWithTestwiseCoverage = new HashSet<>();
		CollectionUtils.forEach(methods, testsPerMethod, (method, tests) -> {
			// A method with a stored but empty list counts as uncovered, the same as one with no
			// entry.
			if (!CollectionUtils.isNullOrEmpty(tests)) {
				methodsWithTestwiseCoverage.add(method);
			}
		});
		return methodsWithTestwiseCoverage;
	}

	/**
	 * Returns a merged set of tests that cover at least one of the provided
	 * list of methods.
	 */
	public Set<PartitionAndTest> getAllCoveringTestsForMethodsMerged(Set<String> partitions,
			Set<MethodId> methods) throws StorageException {
		List<byte[]> keys = methods.stream().map(TestsToMethodsMapIndex::makeMethodKey)
				.map(StringUtils::stringToBytes).collect(Collectors.toList());
		return getTestsForMethodKeysMerged(partitions, keys);
	}

	/** Returns a merged list of all tests for the given method keys. */
	private Set<PartitionAndTest> getTestsForMethodKeysMerged(Set<String> partitions, List<byte[]> keys)
			throws StorageException {
		List<ArrayList<PartitionAndTest>> values = StorageUtils.deserializeValues(store.get(keys));
		// Missing method entries come back as null and are dropped. The set removes tests that
		// cover several of the methods.
		return values.stream().filter(Objects::nonNull).flatMap(Collection::stream)
				.filter(test -> partitions.contains(test.getPartition()))
				.map(partitionAndTest -> new PartitionAndTest(StringPool.intern(partitionAndTest.getPartition()),
						StringPool.intern(partitionAndTest.getUniformPath()))).collect(
						Collectors.toSet());
	}

	/**
	 * Queries the store for all tests of the given partitions. There can be
	 * 1000s or even 100,000s of tests!
	 */
	public List<PartitionAndTest> getAllTests(Set<String> partitions) throws StorageException {
		List<PartitionAndTest> result = new ArrayList<>();
		for (String partition : partitions) {
			List<byte[]> allKeys = new ArrayList<>();
			KeyCollectingCallback callback = new KeyCollectingCallback(allKeys);
			// The prefix scan relies on makeKey giving test keys this exact prefix. Stripping it
			// leaves only the test's uniform path.
			String keyPrefix = makeKey(partition, TEST_PREFIX);
			store.scanKeys(keyPrefix, callback);
			result.addAll(allKeys.stream().map(StringUtils::bytesToString)
					.map(key -> StringUtils.stripPrefix(key, keyPrefix))
					.map(key -> new PartitionAndTest(StringPool.intern(partition), StringPool.intern(key)))
					.collect(Collectors.toList()));
		}
		// The result keeps the order of the partition iteration, and within each partition the
		// order the store scans its keys.
		return result;

	}

	/**
	 * Remove all data associated with the {@code testPartitionAndUniformPaths}
	 * from the index.
	 */
	/* package */ void deleteTests(List<PartitionAndTest> testPartitionAndUniformPaths) throws StorageException {
		MethodToTestsMappingUpdater deleteOperations = calculateDeleteOperations(testPartitionAndUniformPaths);
		// Method entries are updated before the test keys are removed, because the delete
		// operations are calculated from those test entries.
		applyOperationsToMethodsToTestsMappings(deleteOperations);
		store.removeWithStrings(makeTestKeys(testPartitionAndUniformPaths));
	}

	/** Updates the method to test mapping to reflect the test deletion. */
	private MethodToTestsMappingUpdater calculateDeleteOperations(List<PartitionAndTest> testPartitionAndUniformPaths)
			throws StorageException {
		List<MethodSet> coveredMethods = getMethodSetsCoveredBy(testPartitionAndUniformPaths);

		MethodToTestsMappingUpdater mappingUpdater = new MethodToTestsMappingUpdater();
		for (int i = 0; i < testPartitionAndUniformPaths.size(); i++) {
			MethodSet oldMethods = coveredMethods.get(i);
			// A test with no stored entry covers nothing, so it adds no operations. Its key
			// removal below is then a no-op.
			if (oldMethods == null) {
				continue;
			}

			PartitionAndTest testCase = testPartitionAndUniformPaths.get(i);
			for (MethodId method : oldMethods) {
				mappingUpdater.markAsNoLongerCoveredByTest(method, testCase);
			}
		}
		return mappingUpdater;
	}

	/**
	 * Get all methods covered by a test denoted by its uniform path across all
	 * given partitions.
	 */
	public Set<MethodId> getMethodsCoveredBy(UniformPath pathToTest, List<String> partitions)
			throws StorageException {
		List<PartitionAndTest> testInAllPartitions = resolveTestInPartitions(pathToTest, partitions);
		// A test may exist in several partitions, and its coverage from all of them is joined into
		// one set.
		return getMethodsCoveredBy(testInAllPartitions).stream().flatMap(Collection::stream).collect(Collectors.toSet());
	}

	/**
	 * Returns the last update timestamp of a test denoted by its uniform path
	 * across all given partitions.
	 */
	public long getLastTimestampOf(UniformPath pathToTest, List<String> partitions) throws StorageException {
		List<MethodSet> methodSets = getMethodSetsCoveredBy(resolveTestInPartitions(pathToTest, partitions)).stream()
				.filter(Objects::nonNull).collect(Collectors.toList());
		// If the test exists in none of the partitions, the result is 0.
		return methodSets.stream().map(MethodSet::getTimestamp).max(Long::compareTo).orElse(0L);
	}

	/** Maps the uniform path to a {@link PartitionAndTest}. */
	private static List<PartitionAndTest> resolveTestInPartitions(UniformPath pathToTest, List<String> partitions) {
		return CollectionUtils.map(partitions, partition -> new PartitionAndTest(partition,
				pathToTest.toString()));
	}

	/** Returns the methods covered by the tests. */
	public List<Set<MethodId>> getMethodsCoveredBy(List<PartitionAndTest> testCases) throws StorageException {
		List<MethodSet> methodSets = getMethodSetsCoveredBy(testCases);
		return CollectionUtils.map(methodSets, methodSet -> {
			if (methodSet == null) {
				return Collections.emptySet();
			}
			return methodSet.toSet();
		});
	}

	/**
	 * Returns all entries of the methods-to-tests mapping. The method paths,
	 * partitions and test paths in the returned map are interned.
	 */
	public SetMap<MethodId, PartitionAndTest> getAllMethodEntries() throws StorageException {
		// Method keys have no partition, so this prefix scan returns every method entry across all
		// partitions.
		PairList<byte[], byte[]> entries = store.getEntriesStartingWith(METHOD_PREFIX);
		SetMap<MethodId, PartitionAndTest> result = new SetMap<>();
		for (Pair<byte[], byte[]> entry : entries) {
			String methodKey = StringUtils.stripPrefix(StringUtils.bytesToString(entry.getFirst()), METHOD_PREFIX);
			// The key after the prefix is split into the path and an integer. This relies on the
			// format MethodId.toIndexKey produces and parses parts[1] as an int.
			String[] parts = KEY_SEPARATOR_PATTERN.split(methodKey);
			MethodId methodId = new MethodId(StringPool.intern(parts[0]), Integer.parseInt(parts[1]));
			result.addAll(methodId, intern(StorageUtils.deserialize(entry.getSecond())));
		}
		return result;
	}

	/**
	 * Returns an interned copy of the given list of {@link PartitionAndTest}.
	 */
	private static ArrayList<PartitionAndTest> intern(ArrayList<PartitionAndTest> testList) {
		if (testList == null) {
			return null;
		}
		ArrayList<PartitionAndTest> newTestList = new ArrayList<>();
		for (PartitionAndTest partitionAndTest : testList) {
			// Null elements are kept in their positions so the copy has the same size as the
			// input.
			if (partitionAndTest == null) {
				newTestList.add(null);
			} else {
				newTestList.add(new PartitionAndTest(StringPool.intern(partitionAndTest.getPartition()),
						StringPool.intern(partitionAndTest.getUniformPath())));
			}
		}
		return newTestList;
	}

	/**
	 * Returns all entries of the tests-to-methods mapping. For efficiency the
	 * result strings are not interned!
	 * <p>
	 * <b>Attention</b>: we might have a multitude of tests-to-method entries
	 * when using the index in production. Don't use in production code!
	 */
	@VisibleForTesting
	public Map<PartitionAndTest, MethodSet> getAllTestEntries() throws StorageException {
		Map<PartitionAndTest, MethodSet> result = new HashMap<>();
		for (String partition : getPartitions()) {
			// Partitions that getPartitions does not report are not visited.
			PairList<byte[], byte[]> entries = store.getEntriesStartingWith(makeKey(partition, TEST_PREFIX));
			for (Pair<byte[], byte[]> entry : entries) {
				String testUniformPath = StringUtils.stripPrefix(StringUtils.bytesToString(entry.getFirst()),
						makeKey(partition, TEST_PREFIX));
				result.put(new PartitionAndTest(partition, testUniformPath), MethodSet.deserialize(entry.getSecond()));
			}
		}
		return result;
	}

	/**
	 * Returns entries of the tests-to-methods mapping for the given
	 * {@code tests}. For efficiency the result strings are not interned!
	 */
	public Map<PartitionAndTest, MethodSet> getTestEntries(List<PartitionAndTest> tests) throws StorageException {
		Map<PartitionAndTest, MethodSet> result = new HashMap<>();
		List<String> keys = makeTestKeys(tests);
		List<byte[]> values = store.getWithStrings(keys);
		for (int i = 0; i < tests.size(); i++) {
			// Tests without a stored entry are left out of the map rather than mapped to null.
			if (values.get(i) != null) {
				result.put(tests.get(i), MethodSet.deserialize(values.get(i)));
			}
		}
		return result;
	}

}
