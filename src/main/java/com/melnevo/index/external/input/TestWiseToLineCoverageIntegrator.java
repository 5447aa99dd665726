package com.melnevo.index.external.input;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.conqat.engine.persistence.store.StorageException;
import org.conqat.engine.service.shared.data.ExternalAnalysisImportInfos;
import org.conqat.engine.service.shared.data.external_analysis.ExternalAnalysisImportInfoLineCoverage;
import org.conqat.engine.service.shared.data.external_analysis.ExternalAnalysisImportInfoMultiFileRangeCoverage;
import org.conqat.engine.sourcecode.coverage.LineCoverageInfo;

/**
 * Class for converting testwise coverage to line coverage.
 */
public class TestWiseToLineCoverageIntegrator {

	/** Global store for all imports during an input session index. */
	private final ExternalAnalysisImportSessionIndex sessionIndex;

	/** Handles path correction and matching. */
	private final PathCorrector pathCorrector;

	/** Mapping from original path to calculated line coverage information. */
	private final Map<String, LineCoverageInfo> aggregatedLineCoverageByOriginalPath = new HashMap<>();

	public TestWiseToLineCoverageIntegrator(ExternalAnalysisImportSessionIndex sessionIndex, PathCorrector pathCorrector) {
		this.sessionIndex = sessionIndex;
		this.pathCorrector = pathCorrector;
	}

	/**
	 * Aggregates all testwise coverage infos to calculate line coverage. The
	 * calculated line coverage is stored in
	 * {@link #aggregatedLineCoverageByOriginalPath}.
	 */
	public void convertTestWiseCoverageToLineCoverage(List<ExternalAnalysisImportInfos> importInfos)
			throws AssertionError {
		for (ExternalAnalysisImportInfos importInfo : importInfos) {
			for (ExternalAnalysisImportInfoMultiFileRangeCoverage testwiseInfo : importInfo
					.filterByType(ExternalAnalysisImportInfoMultiFileRangeCoverage.class)) {
				// Coverage from all test-wise infos is merged into one map keyed by original path.
				// Calling this again adds to the existing totals.
				testwiseInfo.appendLineCoverageTo(aggregatedLineCoverageByOriginalPath);
			}
		}
	}

	/**
	 * Persists state for aggregated line coverage information (other coverage
	 * info types have already been persisted).
	 */
	public Set<ImportInfoPath> persistState(ExternalAnalysisSessionInfo session) throws StorageException {
		ExternalAnalysisImportInfos newInfo = new ExternalAnalysisImportInfos();
		for (String originalPath : aggregatedLineCoverageByOriginalPath.keySet()) {
			// One line coverage info is created for each original path, built from the aggregated
			// coverage of every test that touched it.
			newInfo.addInfo(new ExternalAnalysisImportInfoLineCoverage(originalPath,
					aggregatedLineCoverageByOriginalPath.get(originalPath)));
		}
		// All aggregated coverage is written in a single merge call, even when the map is empty.
		sessionIndex.insertAndMergeImportInfos(session, Collections.singletonList(newInfo));

		// The returned paths pair each original path with its corrected path so the caller can
		// place the coverage. Paths whose index lookup fails are left out.
		return new HashSet<>(pathCorrector.correctPaths(aggregatedLineCoverageByOriginalPath.keySet()));
	}
}
