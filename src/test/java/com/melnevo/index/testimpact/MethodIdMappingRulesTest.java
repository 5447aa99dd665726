/*
 * Checks how method ids are assigned across commits and how the tests-to-methods index stores,
 * reads and deletes coverage, first through a two-commit scenario run on the example host, then on
 * an index filled directly over an in-memory store.
 */
package com.melnevo.index.testimpact;

import static com.melnevo.index.testimpact.TestImpactSynchronizerTest.mapping;
import static com.melnevo.index.testimpact.TestImpactSynchronizerTest.test;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.conqat.engine.persistence.index.PartitionAndTest;
import org.conqat.engine.persistence.store.mem.InMemoryStore;
import org.conqat.lib.commons.collections.SetMap;
import org.conqat.lib.commons.region.OffsetBasedRegion;
import org.conqat.lib.commons.uniformpath.UniformPath;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.melnevo.example.Example;
import com.melnevo.example.Host;
import com.melnevo.index.testgap.MethodLocation;

/** Tests the rules of the method id mapping and of the tests-to-methods index. */
class MethodIdMappingRulesTest {

	/** A method moved to another file gets a new id there; a new method never reuses the id of a removed one. */
	@Test
	void assignsNewIds() throws Exception {
		// Commit 1 adds A.java 1-9 and 20-29, both covered by T; commit 2 keeps 20-29, moves 1-9
		// to B.java 0-9, and U covers A.java 40-49, which no commit declares.
		Host host = Example.runTestImpactScenario(new JSONObject("{'partition': 'unit', 'commits': ["
				+ "{'branch': 'main', 'timestamp': 1, 'methods': {'A.java': {'1-9': {'changed': 1},"
				+ "'20-29': {'changed': 1}}}, 'coverage': {'T': ['A.java:1-9', 'A.java:20-29']}},"
				+ "{'branch': 'main', 'timestamp': 2, 'methods': {'A.java': {'20-29': {'changed': 1,"
				+ "'predecessors': ['A.java:20-29']}}, 'B.java': {'0-9': {'changed': 1, 'predecessors': ['A.java:1-9']}}},"
				+ "'coverage': {'U': ['A.java:40-49']}}]}"));
		MethodId moved = new MethodId("B.java", 1);

		// A.java 20-29 keeps id 2, 40-49 gets 3 rather than the freed 1, and the moved method
		// starts again at 1 under B.java.
		assertEquals(Map.of(test("T"), Set.of(new MethodId("A.java", 2), moved), test("U"),
				Set.of(new MethodId("A.java", 3))), mapping(host));
		TestsToMethodsMapIndex testsToMethods = host.index(TestsToMethodsMapIndex.class);
		// Id 1 in A.java and location 1-9 belonged to the moved method, so neither lookup may
		// still return anything for them.
		assertNull(testsToMethods.getTestsCoveringMethod(new MethodId("A.java", 1)));
		assertEquals(List.of(test("T")), testsToMethods.getTestsCoveringMethod(moved));
		assertNull(host.index(MethodIdIndex.class).getMethodId(new MethodLocation("A.java", new OffsetBasedRegion(1, 9))));
		// The impact reasons for T name the moved method by its new B.java id.
		assertEquals(Set.of(moved), host.index(ImpactedTestsIndex.class).getAllImpactReasons().get(test("T"))
				.getChangedMethodLocations(1));
	}

	/** Method entries read back as written; deleting a test removes it from its methods and its timestamp. */
	@Test
	void storesAndDeletesCoverage() throws Exception {
		TestsToMethodsMapIndex index = new TestsToMethodsMapIndex(new InMemoryStore());
		PartitionAndTest first = new PartitionAndTest("p", "T1");
		PartitionAndTest second = new PartitionAndTest("p", "T2");
		// The '#' in the path checks that such a key reads back intact.
		MethodId method = new MethodId("src/A#B.java", 7);
		MethodId shared = new MethodId("src/C.java", 12);
		SetMap<PartitionAndTest, MethodId> coverage = new SetMap<>();
		coverage.add(first, method);
		coverage.add(first, shared);
		coverage.add(second, shared);
		// Appends the batch at timestamp 5; shared is covered by both tests, method only by T1.
		index.appendCoverageInfos(5, coverage);

		SetMap<MethodId, PartitionAndTest> methodEntries = index.getAllMethodEntries();
		assertEquals(Set.of(method, shared), methodEntries.getKeys());
		assertEquals(Set.of(first), methodEntries.getCollection(method));
		assertEquals(Set.of(first, second), methodEntries.getCollection(shared));
		assertEquals(5, index.getLastTimestampOf(new UniformPath("T1"), List.of("p")));

		// After T1 is deleted, the method only it covered gives an empty list rather than null,
		// and T1's last timestamp reads 0.
		index.deleteTests(List.of(first));
		assertEquals(List.of(second), index.getTestsCoveringMethod(shared));
		assertEquals(List.of(), index.getTestsCoveringMethod(method));
		assertEquals(0, index.getLastTimestampOf(new UniformPath("T1"), List.of("p")));
	}
}
