package com.melnevo.index.testcoverage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.conqat.engine.core.core.ConQATException;
import org.conqat.engine.index.core.KeyDelta;
import org.conqat.engine.index.shared.TokenElementInfo;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.engine.sourcecode.coverage.ProbeCoverageInfo;
import org.conqat.lib.commons.collections.PairList;

/**
 * Synchronizes MC/DC coverage metrics from probe coverage data.
 * <p>
 * For each uniform path the coverage is taken from only one partition.
 *
 * @see McDcCoverableAnalyzer for how MC/DC coverable elements are determined
 */
public class McDcCoverageMetricSynchronizer extends CoverageMetricSynchronizerBase {

	private static final Logger LOGGER = LogManager.getLogger();

	private static final String MULTIPLE_PARTITIONS_ERROR = "Obtained MC/DC coverage from different partitions for the same files which is not supported. Only used value from one partition. Affected paths: ";

	public static final String COVERABLE_PARTITION = "test-coverable-mcdc";

	public static final String COVERED_PARTITION = "test-covered-mcdc";

	@Override
	protected void updateCoverageMetrics(KeyDelta contentDelta, KeyDelta lineCoverageDelta, KeyDelta probeCoverageDelta,
										 CoveragePartitionGroup partitionGroup) throws StorageException {
		PairList<String, Double> coveredMcDcData = new PairList<>();
		PairList<String, Double> coverableMcDcData = new PairList<>();

		// The copy gives a stable index order so position i matches both the coverage lookup and
		// the i-th entry of contentIndex.getValues.
		List<String> uniformPathsToUpdate = new ArrayList<>(getUniformPathsToUpdate(probeCoverageDelta));

		Map<String, ProbeCoverageInfo> coverageInfosByPath = getCoverageInfosByPath(uniformPathsToUpdate,
				partitionGroup);
		// Expected to return one entry per path in the same order, with null where the content
		// index holds no elements for that path.
		List<TokenElementInfo> elementInfos = contentIndex.getValues(uniformPathsToUpdate);

		for (int i = 0; i < uniformPathsToUpdate.size(); i++) {
			String uniformPath = uniformPathsToUpdate.get(i);
			ProbeCoverageInfo coverageInfo = coverageInfosByPath.get(uniformPath);
			TokenElementInfo elementInfo = elementInfos.get(i);

			// Without probe coverage the file still reports its coverable count, so untested MC/DC
			// conditions show as uncovered rather than vanishing.
			if (coverageInfo == null) {
				if (elementInfo != null) {
					// No coverage info but we have elements, so we can set 0 for covered MC/DC but
					// need to determine actual coverable count from the file content
					double coverableCount = 0.0;
					// An analysis failure is logged and leaves coverable at 0.0, so one bad file
					// does not stop storing metrics for the others.
					try {
						coverableCount = new McDcCoverableAnalyzer().analyze(elementInfo).getCoverableCount();
					} catch (ConQATException e) {
						LOGGER.error("Could not determine coverable MC/DC elements for " + elementInfo.getUniformPath()
								+ ": " + e.getMessage(), e);
					}
					coverableMcDcData.add(uniformPath, coverableCount);
					coveredMcDcData.add(uniformPath, 0.0);
				}
				// If elementInfo is null, skip entirely
			} else {
				// Counts from the probe info are used as they are; the content is not re-analyzed
				// in this branch.
				coverableMcDcData.add(uniformPath, (double) coverageInfo.getCoverableCount());
				coveredMcDcData.add(uniformPath, (double) coverageInfo.getCoveredCount());
			}
		}
		storeData(coverableMcDcData, coveredMcDcData, partitionGroup);
	}

	/**
	 * Collects the MC/DC coverage info for each uniform path. Only one source partition per uniform path is used so
	 * that we don't count coverage from multiple partitions if multiple partitions contain coverage.
	 */
	private Map<String, ProbeCoverageInfo> getCoverageInfosByPath(List<String> uniformPathsToUpdate,
																  CoveragePartitionGroup partitionGroup)
			throws StorageException {
		Set<String> seenPaths = new HashSet<>();
		Set<String> uniformPathsWithMultiplePartitions = new HashSet<>();
		Map<String, ProbeCoverageInfo> coverageInfosByPath = new HashMap<>();

		List<String> partitions = partitionGroup.filterPartitions(lineCoverageIndex.getPartitions());
		// With no matching partitions the map stays empty, so every path falls back to
		// content-based coverable counts.
		if (partitions.isEmpty()) {
			return coverageInfosByPath;
		}
		Map<String, Map<String, ProbeCoverageInfo>> partitionsToPathsAndCoverage = probeCoverageIndex
				.getCoverageInfos(partitions, uniformPathsToUpdate);
		for (String partition : partitionsToPathsAndCoverage.keySet()) {
			for (String uniformPath : uniformPathsToUpdate) {
				ProbeCoverageInfo coverageInfo = partitionsToPathsAndCoverage.get(partition).get(uniformPath);
				if (coverageInfo == null) {
					continue;
				}
				// The first partition seen for a path wins; which one that is depends on the key
				// order of the returned map.
				if (seenPaths.add(uniformPath)) {
					coverageInfosByPath.put(uniformPath, coverageInfo);
				} else {
					// Later partitions holding the same path are ignored and only collected, so
					// they can be reported once in a single log line.
					uniformPathsWithMultiplePartitions.add(uniformPath);
				}
			}
		}
		if (!uniformPathsWithMultiplePartitions.isEmpty()) {
			LOGGER.error(MULTIPLE_PARTITIONS_ERROR + uniformPathsWithMultiplePartitions);
		}
		return coverageInfosByPath;
	}

	@Override
	protected String getCoverablePartitionName() {
		return COVERABLE_PARTITION;
	}

	@Override
	protected String getDefaultCoveredPartitionName() {
		return COVERED_PARTITION;
	}
}
