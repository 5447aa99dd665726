package com.melnevo.index.testcoverage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.conqat.engine.index.resource.coverage.LineCoverageIndex;
import org.conqat.engine.index.resource.coverage.ProbeCoverageIndex;
import org.conqat.engine.index.resource.metrics.MetricsIndex;
import org.conqat.engine.sourcecode.coverage.LineCoverageInfo;
import org.conqat.engine.sourcecode.coverage.ProbeCoverageInfo;
import org.conqat.lib.commons.collections.PairList;
import org.junit.jupiter.api.Test;

import com.melnevo.example.Host;

/** Tests the MC/DC coverage metrics step through the host. */
class McDcCoverageMetricSynchronizerTest {

	/** Stores the probe coverage of a.c in the partition, with line coverage as an upload does. */
	private static void upload(Host host, String partition, int coverable, int covered) throws Exception {
		PairList<String, LineCoverageInfo> lines = new PairList<>();
		// The line coverage entry carries no counts. The coverable and covered values asserted
		// below come from the probe coverage info.
		lines.add("a.c", new LineCoverageInfo());
		host.index(LineCoverageIndex.class).setCoverage(partition, lines);
		PairList<String, ProbeCoverageInfo> probes = new PairList<>();
		probes.add("a.c", new ProbeCoverageInfo(coverable, covered));
		host.index(ProbeCoverageIndex.class).setCoverage(partition, probes);
	}

	/**
	 * A covered file takes the counts of its first partition, an uncovered one the analyzer's count and 0; the
	 * metrics of a deleted file are removed.
	 */
	@Test
	void storesCoverableAndCoveredCounts() throws Exception {
		Host host = new Host();
		host.commit("main", 1, Map.of("a.c", "int a;", "b.c", "void f(int x, int y) { if (x && y) {} }"), List.of());
		// Both partitions cover a.c with different covered counts, 1 and 3. The assertions expect
		// the counts of system.
		upload(host, "system", 4, 1);
		upload(host, "unit", 4, 3);
		host.run(McDcCoverageMetricSynchronizer.class, Map.of());

		MetricsIndex metrics = host.index(MetricsIndex.class, "metrics");
		// b.c has no upload, so its coverable 2 is the analyzer's count and its covered count is
		// 0.
		assertEquals(Map.of("a.c", 4.0, "b.c", 2.0), metrics.getValues("test-coverable-mcdc"));
		assertEquals(Map.of("a.c", 1.0, "b.c", 0.0), metrics.getValues("test-covered-mcdc"));

		// Deleting b.c without a new upload must drop its metrics while a.c keeps its counts.
		host.commit("main", 2, Map.of(), List.of("b.c"));
		host.run(McDcCoverageMetricSynchronizer.class, Map.of());
		metrics = host.index(MetricsIndex.class, "metrics");
		assertEquals(Map.of("a.c", 4.0), metrics.getValues("test-coverable-mcdc"));
		assertEquals(Map.of("a.c", 1.0), metrics.getValues("test-covered-mcdc"));
	}
}
