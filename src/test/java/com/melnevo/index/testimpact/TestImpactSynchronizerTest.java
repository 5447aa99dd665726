/*
 * Runs test impact scenarios, read from JSON files under example/inputs or written inline, through
 * Example.runTestImpactScenario and checks the indexes of the returned host. It checks the
 * tests-to-methods mapping, the method ids by location, the tests changed at the host's commit and
 * the impact reason of each test. Each test builds its own host, so no state is shared between
 * tests.
 */
package com.melnevo.index.testimpact;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.conqat.engine.persistence.index.PartitionAndTest;
import org.conqat.lib.commons.region.OffsetBasedRegion;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.melnevo.example.Example;
import com.melnevo.example.Host;
import com.melnevo.index.testgap.MethodLocation;

/** Tests the test impact step through the host, with the scenarios of the example. */
class TestImpactSynchronizerTest {

	/** Runs the scenario file of the example. */
	static Host run(String name) throws Exception {
		// The path is relative to the working directory, so the tests must run from the directory
		// that holds example/inputs; a missing file fails with an IOException.
		return Example.runTestImpactScenario(new JSONObject(Files.readString(Path.of("example/inputs/" + name))));
	}

	/** A test of the partition "unit". */
	static PartitionAndTest test(String path) {
		return new PartitionAndTest("unit", path);
	}

	/** Returns the tests-to-methods entries as test to method ids. */
	static Map<PartitionAndTest, Set<MethodId>> mapping(Host host) throws Exception {
		Map<PartitionAndTest, Set<MethodId>> result = new HashMap<>();
		// Each entry's value is turned into a plain Set so that assertEquals can compare the whole
		// map with Map.of and Set.of literals.
		host.index(TestsToMethodsMapIndex.class).getAllTestEntries().forEach((test, set) -> result.put(test, set.toSet()));
		return result;
	}

	/** A changed file: the moved method keeps its id, the deleted one leaves the mapping, covering tests are impacted. */
	@Test
	void followsMethodChanges() throws Exception {
		Host host = run("test-impact.json");
		MethodId calc = new MethodId("src/Calc.java", 1);
		MethodId util = new MethodId("src/Util.java", 1);

		// testAdd covers method 1 of both files, while testAll and testTrim each cover one of
		// them.
		assertEquals(Map.of(test("test/CalcTest#testAdd"), Set.of(calc, util), test("test/CalcTest#testAll"),
				Set.of(calc), test("test/UtilTest#testTrim"), Set.of(util)), mapping(host));
		TestsToMethodsMapIndex testsToMethods = host.index(TestsToMethodsMapIndex.class);
		assertEquals(Set.of(test("test/CalcTest#testAdd"), test("test/CalcTest#testAll")),
				new HashSet<>(testsToMethods.getTestsCoveringMethod(calc)));
		// A method that no test covers gives null, not an empty list.
		assertNull(testsToMethods.getTestsCoveringMethod(new MethodId("src/Calc.java", 2)));

		MethodIdIndex methodIds = host.index(MethodIdIndex.class);
		// The region 15–60 of Calc.java resolves to id 1, while 60–90 has no id, so null comes
		// back.
		assertEquals(calc, methodIds.getMethodId(new MethodLocation("src/Calc.java", new OffsetBasedRegion(15, 60))));
		assertNull(methodIds.getMethodId(new MethodLocation("src/Calc.java", new OffsetBasedRegion(60, 90))));

		// Only testAll counts as changed at the host's commit, even though testAdd also covers the
		// calc method.
		assertEquals(Set.of(test("test/CalcTest#testAll")), host.index(TestwiseCoverageChangeIndex.class)
				.getExistingOrEmptyEntry(host.getCommit()).getChangedTests());

		Map<PartitionAndTest, ImpactReason> reasons = host.index(ImpactedTestsIndex.class).getAllImpactReasons();
		ImpactReason reason = reasons.get(test("test/CalcTest#testAdd"));
		// The argument 1000 is the timestamp limit that the code change must lie after for this
		// check.
		assertTrue(reason.isCodeChangeReasonAfter(1000));
		assertEquals(Set.of(calc), reason.getChangedMethodLocations(1000));
		assertTrue(reasons.get(test("test/CalcTest#testAll")).isCodeChangeReasonAfter(1000));
		assertTrue(reasons.get(test("test/UtilTest#testTrim")).isFailReason());
		// testTrim is impacted only by its failure: it has no code change reason even with a limit
		// of 0, and no changed methods.
		assertFalse(reasons.get(test("test/UtilTest#testTrim")).isCodeChangeReasonAfter(0));
		assertTrue(reasons.get(test("test/UtilTest#testTrim")).getChangedMethodLocations(0).isEmpty());
	}

	/** A merge joins the coverage of the tests changed on the merged branch since the merge base. */
	@Test
	void mergesParentsMappings() throws Exception {
		Host host = run("test-impact-merge.json");
		MethodId changedOnFeature = new MethodId("src/Calc.java", 2);

		assertEquals(Map.of(test("test/CalcTest#testAdd"), Set.of(new MethodId("src/Calc.java", 1), changedOnFeature)),
				mapping(host));
		// getTestsCoveringMethod returns a list, so a single covering test is compared with
		// List.of.
		assertEquals(List.of(test("test/CalcTest#testAdd")),
				host.index(TestsToMethodsMapIndex.class).getTestsCoveringMethod(changedOnFeature));
	}

	/** Without method changes only the executions are recorded; without a parent partition nothing is written. */
	@Test
	void recordsOnlyExecutions() throws Exception {
		Host host = run("test-impact-executions.json");
		Map<PartitionAndTest, ImpactReason> reasons = host.index(ImpactedTestsIndex.class).getAllImpactReasons();
		assertEquals(Set.of(test("test/CalcTest#testAdd"), test("test/CalcTest#testDiv")), reasons.keySet());
		assertTrue(reasons.get(test("test/CalcTest#testDiv")).isFailReason());
		// testAdd is still listed, but only with a non-failure reason, since its execution alone
		// is recorded.
		assertFalse(reasons.get(test("test/CalcTest#testAdd")).isFailReason());
		assertEquals(Map.of(test("test/CalcTest#testAdd"), Set.of(new MethodId("src/Calc.java", 1))), mapping(host));
		assertTrue(host.index(TestwiseCoverageChangeIndex.class).getExistingOrEmptyEntry(host.getCommit())
				.getChangedTests().isEmpty());

		// org.json accepts single-quoted keys and strings, which keeps this inline scenario
		// readable inside a Java string literal.
		host = Example.runTestImpactScenario(new JSONObject("{'partition': 'unit', 'commits': ["
				+ "{'branch': 'main', 'timestamp': 1, 'methods': {'A.java': {'1-9': {'changed': 1}}}},"
				+ "{'branch': 'main', 'timestamp': 2, 'methods': {'A.java': {'2-9': {'changed': 2}}},"
				+ "'executions': {'ATest': 'FAILURE'}}]}"));
		// Although the second commit changes a method and records a failed test, none of the
		// indexes receive any entry.
		assertTrue(host.index(ImpactedTestsIndex.class).getAllImpactReasons().isEmpty());
		assertTrue(host.index(TestsToMethodsMapIndex.class).getPartitions().isEmpty());
		// A path without any mappings yields null rather than an empty collection.
		assertNull(host.index(MethodIdIndex.class).getAllMappingsFor("A.java"));
	}
}
