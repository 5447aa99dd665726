package com.melnevo.index.findings.calculation;

import com.melnevo.core.options.BaseUrlOption;
import com.melnevo.index.blacklisting.FindingBlacklistIndex;
import com.melnevo.index.tracking.FindingChurnList;
import com.melnevo.index.tracking.index.FindingChurnListIndex;
import com.melnevo.index.tracking.index.TrackedFindingsIndex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.conqat.engine.index.repository.RepositoryCommitIssueMappingIndex;
import org.conqat.engine.index.resource.ContainerIndex;
import org.conqat.engine.index.resource.metrics.architecture.ArchitectureMetricsUtils;
import org.conqat.engine.index.resource.metrics.architecture.MetricsToArchitectureMetricsMappingIndex;
import org.conqat.engine.index.resource.utils.EResourceType;
import org.conqat.engine.index.shared.CommitDescriptor;
import org.conqat.engine.index.shared.TrackedFinding;
import org.conqat.engine.index.util.ProjectUtils;
import org.conqat.engine.persistence.index.schema.SchemaAwareStorageSystem;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.engine.persistence.store.hist.HistoryAccessOption;
import org.conqat.lib.commons.collections.CollectionUtils;
import org.conqat.lib.commons.collections.PairList;
import org.conqat.lib.commons.string.StringUtils;

/** A utility class to query for findings data. */
public class FindingsServiceUtils {

    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Returns a map of findings at the given commit time (inclusive) by finding
     * id for the given uniform path (file or directory).
     */
    public static Map<String, TrackedFinding> getFindingsAtCommit(String uniformPath,
            HistoryAccessOption historyAccessOption, FindingsCalculationInfo calculationInfo) throws StorageException {
        PairList<String, List<TrackedFinding>> findings = getFindingsArchitectureAware(
                calculationInfo.getProjectStorageSystem(), historyAccessOption, uniformPath);

        Map<String, TrackedFinding> result = new HashMap<>();
        // Findings are keyed by id; if two paths carry the same id, the one seen later wins.
        for (List<TrackedFinding> findingList : findings.extractSecondList()) {
            for (TrackedFinding finding : findingList) {
                result.put(finding.getId(), finding);
            }
        }
        return result;
    }

    /**
     * Returns the tracked findings for files contained in the requested
     * architecture.
     */
    private static PairList<String, List<TrackedFinding>> getFindingsForArchitecture(
            SchemaAwareStorageSystem projectStorageSystem, HistoryAccessOption historyAccessOption, String uniformPath)
            throws StorageException {
        MetricsToArchitectureMetricsMappingIndex mappingIndex = projectStorageSystem.openProjectIndex(
                MetricsToArchitectureMetricsMappingIndex.class, historyAccessOption);

        // The leaf paths are copied into a list so their order lines up with the values returned
        // for them.
        List<String> files = new ArrayList<>(ArchitectureMetricsUtils.getLeafPaths(mappingIndex, uniformPath));
        TrackedFindingsIndex findingsIndex = projectStorageSystem.openProjectIndex(TrackedFindingsIndex.class,
                historyAccessOption);
        // getValues is expected to return one entry per file in the same order; zip pairs them by
        // position.
        return createFindingsResult(files, findingsIndex.getValues(files));
    }

    private static PairList<String, List<TrackedFinding>> createFindingsResult(List<String> files,
            List<ArrayList<TrackedFinding>> findingsForFiles) {
        PairList<String, List<TrackedFinding>> findings = new PairList<>();
        PairList.zip(files, findingsForFiles).forEach((file, findingsList) -> {
            // A missing index entry is turned into an empty list, so callers never see null per
            // path and the file still appears in the result.
            if (findingsList == null) {
                LOGGER.warn(
                        "Encountered null entry in TrackedFindingsIndex for path: " + file + ". Did the FindingsTracker crash previously? Using empty list.");
                findings.add(file, CollectionUtils.emptyList());
                return;
            }
            findings.add(file, findingsList);
        });
        return findings;
    }

    /**
     * Returns a pair list of findings grouped by their uniform path either for
     * the uniform path given or for the leaf paths of the architecture in case
     * the uniform path points to an architecture metrics artifact.
     */
    public static PairList<String, List<TrackedFinding>> getFindingsArchitectureAware(
            SchemaAwareStorageSystem projectStorageSystem, HistoryAccessOption historyAccessOption, String uniformPath)
            throws StorageException {
        // Architecture artifact paths resolve to their leaf files instead of a prefix scan.
        if (ArchitectureMetricsUtils.isArchitectureArtifactPath(uniformPath)) {
            return getFindingsForArchitecture(projectStorageSystem, historyAccessOption, uniformPath);
        }

        // An empty path skips the container check and the prefix scan below returns every entry.
        if (!StringUtils.isEmpty(uniformPath)) {
            ContainerIndex containerIndex = projectStorageSystem
                    .openProjectIndex(ContainerIndex.class, "dir", historyAccessOption);
            if (containerIndex.getResourceType(uniformPath) == EResourceType.CONTAINER) {
                // A trailing slash on directories keeps the prefix scan from matching siblings;
                // "src/a" would otherwise also match "src/ab.cpp".
                uniformPath = StringUtils.ensureEndsWith(uniformPath, "/");
            }
        }
        TrackedFindingsIndex findingsIndex = projectStorageSystem.openProjectIndex(TrackedFindingsIndex.class,
                historyAccessOption);
        PairList<String, ArrayList<TrackedFinding>> entriesStartingWith = findingsIndex
                .getEntriesStartingWith(uniformPath);
        return createFindingsResult(entriesStartingWith.extractFirstList(), entriesStartingWith.extractSecondList());
    }

    /**
     * Returns the finding churn list for issue. If there are no commits
     * associated with issue, {@link Optional#empty()} is returned.
     */
    public static Optional<FindingChurnList> getBlacklistAwareFindingChurnForIssue(String issueId,
            FindingChurnListIndex findingChurnListIndex, RepositoryCommitIssueMappingIndex mappingIndex,
            FindingBlacklistIndex blacklistIndex) throws StorageException {
        List<CommitDescriptor> issueCommits = mappingIndex.getCommitsForIssue(issueId);
        // Null and empty commit lists both mean no churn for the issue.
        if (issueCommits == null || issueCommits.isEmpty()) {
            return Optional.empty();
        }
        List<FindingChurnList> findingChurnLists = findingChurnListIndex.getEntries(new ArrayList<>(issueCommits));
        Optional<FindingChurnList> aggregated = FindingChurnList.aggregate(findingChurnLists);
        if (aggregated.isPresent()) {
            // Blacklist removal only applies when aggregation produced a result; an empty
            // aggregate stays empty.
            aggregated = Optional.of(removeBlacklistedFindings(aggregated.get(), blacklistIndex));
        }
        return aggregated;
    }

    /**
     * Removes blacklisted findings from the {@link FindingChurnList}. If the
     * modification fails, the unmodified findingChurnList is returned.
     */
    private static FindingChurnList removeBlacklistedFindings(FindingChurnList findingChurnList,
            FindingBlacklistIndex blacklistIndex) {
        try {
            // Every key of the blacklist index is loaded, so the cost grows with the whole
            // blacklist.
            HashSet<String> idsOfBlacklistedFindings = new HashSet<>(blacklistIndex.getAllKeys());
            return FindingChurnList.cloneWithRemovedFindings(findingChurnList, idsOfBlacklistedFindings);
        } catch (StorageException e) {
            LOGGER.error("Could not retrieve blacklisted findings", e);
            // On storage failure the unfiltered list is returned, so blacklisted findings may
            // appear.
            return findingChurnList;
        }
    }

    /**
     * Builds a URL to see a finding in its context overlayed with its location
     * in the UI.
     * 
     * @param finding
     *            the finding displayed in the URL
     * @param projectAliasOrId
     *            the alias or ID of the project the finding belongs to
     * @param globalStorageSystem
     *            the global storage system
     * @return the complete URL, or {@code null} if no base URL is set
     */
    public static String buildFindingURL(TrackedFinding finding, String projectAliasOrId,
            SchemaAwareStorageSystem globalStorageSystem) throws StorageException {
        String baseUrl = BaseUrlOption.getBaseUrl(globalStorageSystem);
        // Without a configured base URL no link is built and callers get null.
        if (baseUrl != null) {
            String projectAlias = ProjectUtils.resolveProjectAlias(projectAliasOrId, globalStorageSystem);
            return baseUrl + "findings.html#details/" + projectAlias + "/?id=" + finding.getId();
        }
        return null;
    }
}
