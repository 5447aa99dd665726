package com.melnevo.index.external;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.conqat.engine.service.shared.data.ExternalAnalysisImportInfos;
import org.conqat.engine.service.shared.data.external_analysis.ExternalAnalysisImportInfoReport;
import org.conqat.engine.service.shared.data.external_analysis.ExternalAnalysisResults;
import org.conqat.lib.commons.collections.PairList;
import org.junit.jupiter.api.Test;

import com.melnevo.example.Host;

/** Tests the index of external analysis results. */
class ExternalAnalysisResultIndexTest {

	/**
	 * Results are read back per partition in the order of the given paths; the paths of a partition exclude those of
	 * another partition that starts with its name; removed paths read as null.
	 */
	@Test
	void storesReadsAndRemovesResultsPerPartitionAndPath() throws Exception {
		ExternalAnalysisResultIndex index = new Host().index(ExternalAnalysisResultIndex.class);
		PairList<String, ExternalAnalysisResults> results = new PairList<>();
		// The results are added with b.c before a.c, so the order read back can only come from the
		// requested paths and not from the order of insertion.
		results.add("b.c", results("b"));
		results.add("a.c", results("a"));
		index.setAnalysisResults("p", results);
		// "pq" starts with "p", so storing the same results under both checks that the paths of
		// "p" do not pick up the entries of "pq".
		index.setAnalysisResults("pq", results);

		List<ExternalAnalysisResults> read = index.getAnalysisResults("p", List.of("a.c", "b.c"));
		assertEquals(List.of("a", "b"), read.stream().map(result -> format(result)).toList());
		assertEquals(List.of("a.c", "b.c"), index.getAllElementPaths("p"));

		index.removeElementResults("p", List.of("a.c"));
		assertEquals(List.of("b.c"), index.getAllElementPaths("p"));
		// A removed path still yields a slot in the returned list, and that slot holds null.
		assertNull(index.getAnalysisResults("p", List.of("a.c")).get(0));
		// Removing from "p" leaves the same path in "pq" in place.
		assertEquals(List.of("a.c", "b.c"), index.getAllElementPaths("pq"));
	}

	/** Returns results holding one report info of the given format. */
	private static ExternalAnalysisResults results(String format) {
		ExternalAnalysisImportInfos infos = new ExternalAnalysisImportInfos();
		infos.addInfo(new ExternalAnalysisImportInfoReport("-raw-report-/r", format, "", List.of()));
		return new ExternalAnalysisResults(infos);
	}

	/** Returns the format of the report info of the results. */
	private static String format(ExternalAnalysisResults results) {
		return results.getImportInfos().filterByType(ExternalAnalysisImportInfoReport.class).get(0).getReportFormat();
	}
}
