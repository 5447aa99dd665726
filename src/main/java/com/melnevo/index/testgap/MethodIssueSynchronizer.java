package com.melnevo.index.testgap;

import com.melnevo.index.issues.IssueIndex;
import com.melnevo.index.testgap.MethodInfoDelta.ChangedMethod;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.conqat.engine.index.configuration.instance.ConnectorConfiguration;
import org.conqat.engine.index.configuration.instance.ProjectConfiguration;
import org.conqat.engine.index.configuration.model.EIssueTracker;
import org.conqat.engine.index.core.KeyDelta;
import org.conqat.engine.index.core.annotations.DeltaSource;
import org.conqat.engine.index.core.annotations.EIndexAccessMode;
import org.conqat.engine.index.core.annotations.IndexAccess;
import org.conqat.engine.index.core.step.AnalysisStepBase;
import org.conqat.engine.index.repository.RepositoryCommitIssueMappingIndex;
import org.conqat.engine.index.shared.EReportFormat;
import org.conqat.engine.persistence.index.MetaIndex;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.lib.commons.collections.CollectionUtils;
import org.conqat.lib.commons.collections.UnmodifiableList;

/** Synchronizes the {@link MethodIssueIndex} with the current {@link MethodInfoIndex} state. */
public class MethodIssueSynchronizer extends AnalysisStepBase {

	@IndexAccess(EIndexAccessMode.READ_ONLY)
	private RepositoryCommitIssueMappingIndex repositoryCommitIssueMappingIndex;

	@IndexAccess(EIndexAccessMode.READ_ONLY)
	private IssueIndex issueIndex;

	@IndexAccess(EIndexAccessMode.READ_ONLY)
	private MetaIndex metaIndex;

	@IndexAccess(EIndexAccessMode.READ_WRITE)
	private MethodIssueIndex methodIssueIndex;

	@IndexAccess(EIndexAccessMode.ALL_PARENT_REVISIONS_READ_ONLY)
	private List<MethodIssueIndex> oldMethodIssueIndexes;

	@IndexAccess(EIndexAccessMode.READ_ONLY)
	private MethodInfoIndex methodInfoIndex;

	@IndexAccess(EIndexAccessMode.PREVIOUS_REVISION_READ_ONLY)
	private MethodInfoIndex oldMethodInfoIndex;

	@DeltaSource(MethodInfoIndex.class)
	private KeyDelta methodInfoDelta;

	@Override
	public void execute() throws StorageException {

		// Without an issue tracker or issue CSV mapping no method-issue data is produced, and the
		// index is left untouched.
		if (!isIssueConnectorConfigured()) {
			return;
		}

		// Never empty: commits without issues map to the placeholder "[no-issue]".
		List<String> currentIssueIds = getCurrentIssueIds();

		MethodInfoDelta delta = new MethodInfoDelta(methodInfoDelta, methodInfoIndex, oldMethodInfoIndex);
		Map<MethodInfoDelta.ChangedMethod, Map<String, Long>> updatedMethods = createNewMappingsForChangedMethods(
				delta.getChangedLocations(), currentIssueIds);
		// Deleted and added locations are handed over as computed by the delta; only changed
		// methods get merged mappings here.
		methodIssueIndex.updateMappings(currentIssueIds, getSchedulingCommit().getTimestamp(),
				delta.getDeletedLocations(), delta.getAddedLocations(), updatedMethods);
	}

	/**
	 * Checks whether an issue tracker connector is configured for the project.
	 */
	private boolean isIssueConnectorConfigured() throws StorageException {
		UnmodifiableList<ConnectorConfiguration> connectors = metaIndex.getValue(ProjectConfiguration.class)
				.getConnectors();
		Set<String> issueTrackers = new HashSet<>(
				CollectionUtils.map(EIssueTracker.values(), EIssueTracker::getReadableName));

		for (ConnectorConfiguration connector : connectors) {
			if (issueTrackers.contains(connector.getType())) {
				return true;
			}

			// The option value is matched as a plain substring, so a mapping such as a list of
			// formats still counts when it includes ISSUE_CSV.
			String analysisReportMapping = connector.getOptionValue("Analysis report mapping");
			// Note: contains also matches mappings that list several report formats
			if (analysisReportMapping != null && analysisReportMapping.contains(EReportFormat.ISSUE_CSV.name())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Creates an updated method-issue mapping for the given changed methods and their predecessors.
	 * <p>
	 * For each method, predecessors on different branches are combined by computing the union of all predecessors'
	 * timestamps. For really changed methods, the current issues are mapped to the scheduling commit's timestamp.
	 */
	private Map<ChangedMethod, Map<String, Long>> createNewMappingsForChangedMethods(List<ChangedMethod> changedMethods,
			List<String> currentIssueIds) throws StorageException {
		Map<ChangedMethod, Map<String, Long>> unionedMappings = createUnionedPredecessorMappings(changedMethods);
		for (ChangedMethod changedMethod : changedMethods) {
			if (changedMethod.isRealChange()) {
				for (String issueId : currentIssueIds) {
					// Overwrites any inherited timestamp for the same issue with the scheduling
					// commit's timestamp, so the newest commit wins.
					unionedMappings.get(changedMethod).put(issueId, getSchedulingCommit().getTimestamp());
				}
			}
		}
		return unionedMappings;
	}

	/**
	 * Computes a map that stores for each changed method the union of its predecessors' mappings. New timestamps are
	 * added when {@link #createNewMappingsForChangedMethods} is called.
	 */
	private Map<ChangedMethod, Map<String, Long>> createUnionedPredecessorMappings(List<ChangedMethod> changedMethods)
			throws StorageException {
		Map<ChangedMethod, Map<String, Long>> unionedPredecessorMappings = new HashMap<>();

		// Branch i of oldMethodIssueIndexes is paired with the i-th predecessor of each changed
		// method; both lists must follow the same parent order.
		for (int branchIndex = 0; branchIndex < oldMethodIssueIndexes.size(); branchIndex++) {
			List<MethodLocation> predecessorsOnBranch = getPredecessorsOnBranch(changedMethods, branchIndex);
			List<Map<String, Long>> oldMappings = oldMethodIssueIndexes.get(branchIndex)
					.getMappingsForLocations(predecessorsOnBranch);

			// getMappingsForLocations is expected to return one mapping per location in input
			// order, aligned with changedMethods.
			for (int i = 0; i < changedMethods.size(); i++) {
				ChangedMethod changedMethod = changedMethods.get(i);
				Map<String, Long> oldMapping = oldMappings.get(i);
				// After the first branch each method's entry is a fresh HashMap from
				// mergeMappings, which the put calls in createNewMappingsForChangedMethods then
				// modify.
				unionedPredecessorMappings.merge(changedMethod, oldMapping, MethodIssueSynchronizer::mergeMappings);
			}
		}

		return unionedPredecessorMappings;
	}

	private static List<MethodLocation> getPredecessorsOnBranch(List<ChangedMethod> changedMethods, int branchIndex) {
		return CollectionUtils.map(changedMethods,
				changedMethod -> changedMethod.getPredecessors().get(branchIndex));
	}

	/**
	 * Merges the two mappings such that if a key exists in both mappings, the maximum of both corresponding timestamps
	 * is used.
	 */
	private static Map<String, Long> mergeMappings(Map<String, Long> mapping1, Map<String, Long> mapping2) {
		Map<String, Long> newMapping = new HashMap<>(mapping1);
		// On shared keys the later timestamp is kept, e.g. {A=5} and {A=9, B=3} give {A=9, B=3}.
		mapping2.forEach((key, value) -> newMapping.merge(key, value, Long::max));
		return newMapping;
	}

	private List<String> getCurrentIssueIds() throws StorageException {
		List<String> issuesForCurrentTimestamp = repositoryCommitIssueMappingIndex
				.getIssuesForCommit(getSchedulingCommit());

		if (CollectionUtils.isNullOrEmpty(issuesForCurrentTimestamp)) {
			// Placeholder id used so that changes without a linked issue are still tracked in the
			// mapping.
			return Collections.singletonList("[no-issue]");
		} else {
			return issuesForCurrentTimestamp;
		}
	}

}
