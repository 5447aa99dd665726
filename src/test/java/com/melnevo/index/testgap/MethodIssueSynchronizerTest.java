package com.melnevo.index.testgap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.melnevo.example.Example;

/** Tests the method-issue synchronizer through the host, with scenarios as the example reads them. */
class MethodIssueSynchronizerTest {

	/** Runs the scenario given as JSON. */
	private static List<Map<String, Map<String, Long>>> run(String json) throws Exception {
		return Example.runMethodIssueScenario(new JSONObject(json));
	}

	/** One commit of issue ABC-1 adding a method in src/A.java, with the given connector part of the scenario. */
	private static List<Map<String, Map<String, Long>>> runOneCommit(String connector) throws Exception {
		// The connector part must end with a comma because it is spliced in before "commits". An
		// empty string leaves the connector out.
		return run("{" + connector + "\"commits\": [{\"branch\": \"main\", \"timestamp\": 1, \"issues\": [\"ABC-1\"],"
				+ "\"methods\": {\"src/A.java\": {\"0-9\": {\"changed\": 1}}}}]}");
	}

	/** Changed methods get the commit's issues, moved ones keep theirs, a commit without issues maps to a placeholder. */
	@Test
	void mapsChangedMethodsToIssues() throws Exception {
		List<Map<String, Map<String, Long>>> mappings = run(
				Files.readString(Path.of("example/inputs/method-issues.json")));
		// The mappings are indexed by commit, and each issue maps to a timestamp. In the merge
		// test it is that of the commit that linked the issue to the method.
		assertEquals(Map.of("src/Shop.java:10-50", Map.of("ABC-1", 1000L), "src/Shop.java:60-95",
				Map.of("ABC-1", 1000L, "ABC-2", 2000L)), mappings.get(1));
		// The third commit has no issues, so its changed method gets "[no-issue]" with a timestamp
		// of its own.
		assertEquals(Map.of("src/Shop.java:10-40", Map.of("ABC-1", 1000L, "[no-issue]", 3000L), "src/Shop.java:50-85",
				Map.of("ABC-1", 1000L, "ABC-2", 2000L)), mappings.get(2));
	}

	/** Mappings are written only with an issue tracker connector or an issue CSV report mapping. */
	@Test
	void needsIssueConnector() throws Exception {
		Map<String, Map<String, Long>> expected = Map.of("src/A.java:0-9", Map.of("ABC-1", 1L));
		assertEquals(expected, runOneCommit("\"connector\": {\"type\": \"Jira\"},").get(0));
		assertEquals(expected, runOneCommit("\"connector\": {\"type\": \"Upload\", \"options\": "
				+ "{\"Analysis report mapping\": \"JUNIT, ISSUE_CSV\"}},").get(0));
		// A Git connector, or none at all, yields an empty mapping even though the commit names an
		// issue.
		assertTrue(runOneCommit("\"connector\": {\"type\": \"Git\"},").get(0).isEmpty());
		assertTrue(runOneCommit("").get(0).isEmpty());
	}

	/** A merge joins the parents' mappings with the newest timestamp per issue; a real change adds the merge's issue. */
	@Test
	void mergesParentMappings() throws Exception {
		// Parents are given by timestamp. The merge's "changed" value is filled in: 3 equals the
		// first parent's change, and 4 is the merge's own timestamp.
		String commits = "{\"connector\": {\"type\": \"Jira\"}, \"commits\": ["
				+ "{\"branch\": \"main\", \"timestamp\": 1, \"issues\": [\"ABC-1\"], \"methods\": "
				+ "{\"A.java\": {\"0-9\": {\"changed\": 1}}}},"
				+ "{\"branch\": \"f\", \"timestamp\": 2, \"issues\": [\"ABC-2\"], \"methods\": "
				+ "{\"A.java\": {\"0-8\": {\"changed\": 2, \"predecessors\": [\"A.java:0-9\"]}}}},"
				+ "{\"branch\": \"main\", \"timestamp\": 3, \"parents\": [1], \"issues\": [\"ABC-1\"], \"methods\": "
				+ "{\"A.java\": {\"0-7\": {\"changed\": 3, \"predecessors\": [\"A.java:0-9\"]}}}},"
				+ "{\"branch\": \"main\", \"timestamp\": 4, \"parents\": [3, 2], \"issues\": [\"ABC-3\"], \"methods\": "
				+ "{\"A.java\": {\"0-6\": {\"changed\": %d, \"predecessors\": [\"A.java:0-7\", \"A.java:0-8\"]}}}}]}";
		// ABC-1 keeps 3, the newer of 1 and 3, and ABC-2 keeps 2. ABC-3 appears only when
		// "changed" is the merge's own 4.
		assertEquals(Map.of("A.java:0-6", Map.of("ABC-1", 3L, "ABC-2", 2L)), run(String.format(commits, 3)).get(3));
		assertEquals(Map.of("A.java:0-6", Map.of("ABC-1", 3L, "ABC-2", 2L, "ABC-3", 4L)),
				run(String.format(commits, 4)).get(3));
	}
}
