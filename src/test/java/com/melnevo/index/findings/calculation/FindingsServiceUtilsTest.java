/*
 * Tests FindingsServiceUtils against the host's real storage by writing tracked findings,
 * architecture mappings, churn lists, issue mappings, blacklist entries and server options
 * straight into their indexes. The queries cover findings for a file, a directory, the project
 * root and an architecture component, blacklist-aware churn summed over an issue's commits, and
 * finding links built from the base URL option. The small helpers build findings, one-pair
 * PairLists and sorted id maps, so the assertions do not depend on order.
 */
package com.melnevo.index.findings.calculation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.conqat.engine.commons.findings.location.TextRegionLocation;
import org.conqat.engine.index.option.ServerOptionIndex;
import org.conqat.engine.index.repository.RepositoryCommitIssueMappingIndex;
import org.conqat.engine.index.resource.metrics.architecture.MetricsToArchitectureMetricsMappingIndex;
import org.conqat.engine.index.shared.CommitDescriptor;
import org.conqat.engine.index.shared.TrackedFinding;
import org.conqat.engine.persistence.index.schema.SchemaAwareStorageSystem;
import org.conqat.lib.commons.collections.PairList;
import org.junit.jupiter.api.Test;

import com.melnevo.core.options.BaseUrlOption;
import com.melnevo.example.Host;
import com.melnevo.index.blacklisting.FindingBlacklistIndex;
import com.melnevo.index.tracking.FindingChurnList;
import com.melnevo.index.tracking.index.FindingChurnListIndex;
import com.melnevo.index.tracking.index.TrackedFindingsIndex;

/** Tests the findings queries on the host's storage. */
class FindingsServiceUtilsTest {

	/** Returns a finding with the id at line 1 of the path. */
	private static TrackedFinding finding(String id, String path) {
		return new TrackedFinding(id, "type", "group", "message", new TextRegionLocation(path, path, 0, 0, 1, 1));
	}

	/** Returns a pair list of one pair. */
	private static <S, T> PairList<S, T> pair(S first, T second) {
		// The index setters take PairLists, so even a single path and value is wrapped in one.
		PairList<S, T> pairs = new PairList<>();
		pairs.add(first, second);
		return pairs;
	}

	/** Returns the findings as path to sorted ids. */
	private static Map<String, List<String>> ids(PairList<String, List<TrackedFinding>> findings) {
		Map<String, List<String>> result = new TreeMap<>();
		// Ids are sorted and paths are held in a TreeMap, so the comparisons do not depend on
		// storage order.
		findings.forEach((path, list) -> result.put(path, list.stream().map(TrackedFinding::getId).sorted().toList()));
		return result;
	}

	/** Files, directories (without siblings), the project and architecture leaves, missing entries empty. */
	@Test
	void findsFindingsAtCommit() throws Exception {
		Host host = new Host();
		// src/ab.java shares the text prefix "src/a" with the directory src/a, so the query on
		// "src/a" below checks that a directory does not pick up siblings that start with the same
		// characters.
		host.commit("main", 1, Map.of("src/a/A.java", "", "src/a/B.java", "", "src/ab.java", ""), List.of());
		TrackedFindingsIndex index = host.index(TrackedFindingsIndex.class);
		index.setValues(pair("src/a/A.java", new ArrayList<>(List.of(finding("1", "src/a/A.java")))));
		index.setValues(pair("src/ab.java", new ArrayList<>(List.of(finding("2", "src/ab.java")))));
		// The component x.architecture/ui maps to both files in src/a, and only A.java has a
		// finding.
		host.index(MetricsToArchitectureMetricsMappingIndex.class)
				.setValues(pair("x.architecture/ui", new ArrayList<>(List.of("src/a/A.java", "src/a/B.java"))));
		SchemaAwareStorageSystem storage = host.getProjectStorage();
		FindingsCalculationInfo info = new FindingsCalculationInfo(storage);

		assertEquals(Map.of("src/a/A.java", List.of("1")),
				ids(FindingsServiceUtils.getFindingsArchitectureAware(storage, null, "src/a/A.java")));
		assertEquals(Map.of("src/a/A.java", List.of("1")),
				ids(FindingsServiceUtils.getFindingsArchitectureAware(storage, null, "src/a")));
		// An empty path addresses the project root, so both findings, 1 and 2, are counted.
		assertEquals(2, FindingsServiceUtils.getFindingsAtCommit("", null, info).size());
		// An architecture query lists each mapped file, and B.java, which has no findings, appears
		// with an empty list.
		assertEquals(Map.of("src/a/A.java", List.of("1"), "src/a/B.java", List.of()),
				ids(FindingsServiceUtils.getFindingsArchitectureAware(storage, null, "x.architecture")));
	}

	/** Churn over the issue's commits: added then removed cancels, blacklisted is dropped, no commits is empty. */
	@Test
	void computesBlacklistAwareChurn() throws Exception {
		Host host = new Host();
		// Churn is written straight into the churn index for commits 2 and 3; the commit at 1 only
		// sets up the project.
		host.commit("main", 1, Map.of(), List.of());
		CommitDescriptor first = new CommitDescriptor("main", 2);
		CommitDescriptor second = new CommitDescriptor("main", 3);
		FindingChurnListIndex churnIndex = host.index(FindingChurnListIndex.class);
		churnIndex.setEntry(first, new FindingChurnList(List.of(finding("1", "A"), finding("2", "A")), List.of()));
		// Trace: commit 2 adds 1 and 2, and commit 3 adds 3 and removes 2. Over the issue, 2
		// cancels out and 3 is blacklisted, which leaves added [1] and removed empty.
		churnIndex.setEntry(second, new FindingChurnList(List.of(finding("3", "A")), List.of(finding("2", "A"))));
		RepositoryCommitIssueMappingIndex mapping = host.index(RepositoryCommitIssueMappingIndex.class);
		mapping.setValues(pair("ABC-1", new ArrayList<>(List.of(first, second))));
		FindingBlacklistIndex blacklist = host.index(FindingBlacklistIndex.class);
		blacklist.setValues(pair("3", "tolerated"));

		FindingChurnList churn = FindingsServiceUtils
				.getBlacklistAwareFindingChurnForIssue("ABC-1", churnIndex, mapping, blacklist).get();
		assertEquals(List.of("1"), churn.getAddedFindings().stream().map(TrackedFinding::getId).toList());
		assertTrue(churn.getRemovedFindings().isEmpty());
		// ABC-2 has no mapped commits, so the result is an empty Optional rather than an empty
		// churn list.
		assertTrue(FindingsServiceUtils.getBlacklistAwareFindingChurnForIssue("ABC-2", churnIndex, mapping, blacklist)
				.isEmpty());
	}

	/** The link names the base URL, the project alias and the finding id; no base URL gives no link. */
	@Test
	void buildsFindingUrl() throws Exception {
		SchemaAwareStorageSystem global = new Host().getIndexLayer().openGlobalStorageSystem();
		// Without a base URL in the server options, no link is built and null is returned.
		assertNull(FindingsServiceUtils.buildFindingURL(finding("7", "A"), Host.PROJECT_ID, global));
		global.openIndex(ServerOptionIndex.class, null).setValues(pair(BaseUrlOption.NAME, "http://127.0.0.1:1"));
		// The link is the base URL, then /findings.html#details/, then the project segment
		// "example", then /?id= and the finding id 7.
		assertEquals("http://127.0.0.1:1/findings.html#details/example/?id=7",
				FindingsServiceUtils.buildFindingURL(finding("7", "A"), Host.PROJECT_ID, global));
	}
}
