package com.melnevo.index.testcoverage;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.conqat.engine.index.core.KeyDelta;
import org.conqat.engine.index.core.annotations.DeltaSource;
import org.conqat.engine.index.core.annotations.EIndexAccessMode;
import org.conqat.engine.index.core.annotations.IndexAccess;
import org.conqat.engine.index.core.step.AnalysisStepBase;
import org.conqat.engine.index.resource.TokenElementIndex;
import org.conqat.engine.index.resource.coverage.LineCoverageIndex;
import org.conqat.engine.index.resource.coverage.ProbeCoverageIndex;
import org.conqat.engine.index.resource.metrics.MetricsIndex;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.lib.commons.collections.PairList;

/**
 * Base class of the steps that keep coverage metrics up to date. It reads the deltas of the content, the line
 * coverage and the probe coverage, lets the subclass compute the coverable and covered values of the affected files
 * and stores them per uniform path in the metrics index, under the partition names the subclass gives.
 */
public abstract class CoverageMetricSynchronizerBase extends AnalysisStepBase {

	/** See {@link #contentIndex}. */
	@DeltaSource(value = TokenElementIndex.class, indexName = "content")
	private KeyDelta contentDelta;

	/** The content of the files. */
	@IndexAccess(value = EIndexAccessMode.READ_ONLY, indexName = "content")
	protected TokenElementIndex contentIndex;

	/** See {@link #lineCoverageIndex}. */
	@DeltaSource(LineCoverageIndex.class)
	private KeyDelta lineCoverageDelta;

	/** The line coverage of the files per upload partition. */
	@IndexAccess(EIndexAccessMode.READ_ONLY)
	protected LineCoverageIndex lineCoverageIndex;

	/** See {@link #probeCoverageIndex}. */
	@DeltaSource(ProbeCoverageIndex.class)
	private KeyDelta probeCoverageDelta;

	/** The probe coverage of the files per upload partition. */
	@IndexAccess(EIndexAccessMode.READ_ONLY)
	protected ProbeCoverageIndex probeCoverageIndex;

	/** Index the metrics are written to. */
	@IndexAccess(value = EIndexAccessMode.READ_WRITE, indexName = "metrics")
	private MetricsIndex metricsIndex;

	/** Removes the metrics of deleted files, then lets the subclass update those of the default partition group. */
	@Override
	public void execute() throws StorageException {
		// Deleted files lose both their coverable and their covered metrics before the update
		// runs.
		List<String> deletedPaths = contentDelta.getDeletedKeysAsStrings();
		metricsIndex.removeEntries(deletedPaths, getCoverablePartitionName());
		metricsIndex.removeEntries(deletedPaths, getDefaultCoveredPartitionName());
		// A fresh default group on every run; it keeps every partition, so all coverage partitions
		// are considered.
		updateCoverageMetrics(contentDelta, lineCoverageDelta, probeCoverageDelta, new CoveragePartitionGroup());
	}

	/**
	 * Returns the uniform paths whose metrics must be updated: those whose content was added or changed and those
	 * whose coverage in the given delta changed, without deleted files.
	 */
	protected Set<String> getUniformPathsToUpdate(KeyDelta coverageDelta) {
		// A sorted set, so paths come out in natural order and once each, even when both deltas
		// name them.
		Set<String> uniformPaths = new TreeSet<>(contentDelta.getAddedOrChangedKeysAsStrings());
		// All keys of the coverage delta count, so removed coverage also triggers an update of the
		// path.
		uniformPaths.addAll(coverageDelta.getAllKeysAsStrings());
		// Removed last, so a deleted file is dropped even when its coverage changed; execute
		// already removed its metrics.
		uniformPaths.removeAll(contentDelta.getDeletedKeysAsStrings());
		return uniformPaths;
	}

	/**
	 * Stores the coverable values under {@link #getCoverablePartitionName()} and the covered values of the partition
	 * group under {@link #getDefaultCoveredPartitionName()}, the covered partition of the default group.
	 */
	protected void storeData(PairList<String, Double> coverable, PairList<String, Double> covered,
			CoveragePartitionGroup partitionGroup) throws StorageException {
		metricsIndex.setValues(coverable, getCoverablePartitionName());
		metricsIndex.setValues(covered, getDefaultCoveredPartitionName());
	}

	/** Computes the coverable and covered values of the files affected by the deltas and stores them. */
	protected abstract void updateCoverageMetrics(KeyDelta contentDelta, KeyDelta lineCoverageDelta,
			KeyDelta probeCoverageDelta, CoveragePartitionGroup partitionGroup) throws StorageException;

	/** Returns the metrics partition of the coverable values. */
	protected abstract String getCoverablePartitionName();

	/** Returns the metrics partition of the covered values of the default partition group. */
	protected abstract String getDefaultCoveredPartitionName();
}
