/*
 * Posts summary comments to Jira issues once a revision, either a code commit or an external
 * analysis such as a coverage upload, has been analyzed. execute stops early in shadow mode, or
 * when the Jira connector configuration or the client cannot be set up. Otherwise it collects
 * issue ids for the scheduling commit and builds one message per issue from the enabled update
 * categories. Each non-empty message is then sent under a named lock per server and issue. A
 * failure while sending one issue is logged and the loop moves on, while a StorageException ends
 * the whole run.
 */
package com.melnevo.index.issues.jira;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;
import com.melnevo.core.options.BaseUrlOption;
import com.melnevo.index.blacklisting.FindingBlacklistIndex;
import com.melnevo.index.external.status.ExternalAnalysisPartitionInfo;
import com.melnevo.index.external.status.ExternalAnalysisStatusIndex;
import com.melnevo.index.findings.calculation.FindingsServiceUtils;
import com.melnevo.index.issues.BugTrackerException;
import com.melnevo.index.testgap.MethodIssueIndex;
import com.melnevo.index.testgap.MethodLocation;
import com.melnevo.index.testgap.query.TgaRequestUtils;
import com.melnevo.index.testgap.trend.NewlyCoveredMethodsIndex;
import com.melnevo.index.tracking.FindingChurnList;
import com.melnevo.index.tracking.index.FindingChurnListIndex;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.conqat.engine.index.accounts.ExternalCredentialsIndex;
import org.conqat.engine.index.configuration.ProjectConfigurationException;
import org.conqat.engine.index.configuration.model.EIssueTracker;
import org.conqat.engine.index.configuration.model.jira_connector.EJiraIssueUpdateCategory;
import org.conqat.engine.index.configuration.project.ConnectorUtils;
import org.conqat.engine.index.core.ProjectIndex;
import org.conqat.engine.index.option.ServerOptionIndex;
import org.conqat.engine.index.option.ShadowModeOption;
import org.conqat.engine.index.repository.RepositoryCommitIssueMappingIndex;
import org.conqat.engine.index.repository.RepositoryLogIndex;
import org.conqat.engine.index.run.PostRevisionAnalysisTriggerBase;
import org.conqat.engine.index.shared.CommitDescriptor;
import org.conqat.engine.index.shared.ECommitType;
import org.conqat.engine.index.shared.RepositoryLogEntry;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.engine.persistence.store.hist.HistoryAccessOption;

/**
 * Updates Jira issues when a new commit or external analysis (such as a Test Gap coverage upload) has been processed.
 */
public class JiraIssueUpdatePostAnalysisTrigger extends PostRevisionAnalysisTriggerBase {

	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * Prefix for the lock name, which becomes prefix + server URI + "_" + issue id, so concurrent
	 * updates to the same issue on the same server run one at a time.
	 */
	private static final String JIRA_UPDATE_LOCK_PREFIX = "jira-update-lock_";

	@Override
	public void execute() throws StorageException {
		// In shadow mode no requests at all may reach Jira, so the trigger returns before even
		// loading the configuration.
		if (ShadowModeOption.isShadowModeEnabled(openGlobalStorageSystem())) {
			return;
		}
		Optional<JiraBugTrackerConnectorDescriptor> connectorDescriptor = loadConnectorDescriptor();
		// An empty result means loading failed and was already logged, so returning here adds no
		// second log entry.
		if (!connectorDescriptor.isPresent()) {
			return;
		}
		Optional<JiraIssueUpdater> jiraClient = setupJiraClient(connectorDescriptor.get());
		if (!jiraClient.isPresent()) {
			return;
		}
		RepositoryCommitIssueMappingIndex mappingIndex =
				openIndexInProject(RepositoryCommitIssueMappingIndex.class, null);
		Set<EJiraIssueUpdateCategory> categories = connectorDescriptor.get().getIssueUpdateCategories();
		// The set removes duplicates, so an issue found both through the coverage upload and
		// through the commit mapping gets only one message.
		Set<String> issuesToUpdate = getIssuesToUpdate(jobDescriptor.getSchedulingCommit(), mappingIndex, categories);
		updateIssues(jiraClient.get(), issuesToUpdate, mappingIndex, categories);
	}

	/** Sends requests to the Jira server to update each issue whose string id is present in the given set. */
	private void updateIssues(JiraIssueUpdater jiraClient, Set<String> issuesToUpdate,
			RepositoryCommitIssueMappingIndex mappingIndex, Set<EJiraIssueUpdateCategory> categories) throws
			StorageException {
		for (String issueId : issuesToUpdate) {
			// The try sits inside the loop, so a Jira or network error on one issue skips only
			// that issue; a StorageException is not caught and aborts the remaining issues.
			try {
				MelnevoJiraMessage message = computeMessageForIssue(issueId, categories, mappingIndex);
				// Only messages that report non-empty are sent.
				if (!message.isEmpty()) {
					updateIssueConcurrent(jiraClient, issueId, message);
				}
			} catch (BugTrackerException | URISyntaxException | IOException ex) {
				LOGGER.error("Unable to send data to Jira server. Skipping to next issue. ("
						+ this.getClass().getName() + ").", ex);
			}
		}
	}

	/**
	 * Finds the issues affected by this commit.
	 * <p>
	 * For an external analysis commit (if Test Gap coverage updates are enabled), the issues affected by the coverage
	 * upload are collected. For a code commit, the issues mapped to the commit are collected.
	 */
	@VisibleForTesting
    Set<String> getIssuesToUpdate(CommitDescriptor schedulingCommit, RepositoryCommitIssueMappingIndex mappingIndex,
            Set<EJiraIssueUpdateCategory> categories) throws StorageException {
		RepositoryLogEntry logEntry = openIndexInProject(RepositoryLogIndex.class).getEntry(schedulingCommit);
		// A commit missing from the repository log, or one without commit types, yields an empty
		// set, so nothing is updated.
		if (logEntry == null || logEntry.getCommitTypes() == null) {
			return Collections.emptySet();
		}
		Set<String> issuesToUpdate = new HashSet<>();
		EnumSet<ECommitType> commitTypes = logEntry.getCommitTypes();
		// Coverage-driven issues are collected only when the commit is an external analysis and
		// the TGA_COVERAGE category is enabled.
		if (commitTypes.contains(ECommitType.EXTERNAL_ANALYSIS)
				&& categories.contains(EJiraIssueUpdateCategory.TGA_COVERAGE)) {
			issuesToUpdate.addAll(getIssuesAffectedByCoverageUpload(schedulingCommit));
		}
		// Issues mapped to a code commit are collected whatever categories are enabled; a commit
		// carrying both types gets the union of both sources.
		if (commitTypes.contains(ECommitType.CODE_COMMIT)) {
			List<String> issuesForCommit = mappingIndex.getIssuesForCommit(schedulingCommit);
			if (issuesForCommit != null) {
				issuesToUpdate.addAll(issuesForCommit);
			}
		}
		return issuesToUpdate;
	}

	/**
	 * Returns all issues affected by a coverage upload. This reads the names of the external analysis partitions,
	 * determines the methods newly covered in them, and finally checks the method issue index to find any issues whose
	 * referenced paths contain these methods.
	 */
	@VisibleForTesting
    Set<String> getIssuesAffectedByCoverageUpload(CommitDescriptor schedulingCommit) throws StorageException {
		// The names of all known partitions are passed on, and the newly-covered index narrows the
		// methods to those newly covered at the scheduling commit.
		List<ExternalAnalysisPartitionInfo> partitions =
				openIndexInProject(ExternalAnalysisStatusIndex.class, null).getPartitionInfos();
		List<String> partitionNames = partitions.stream().map(ExternalAnalysisPartitionInfo::getName)
				.collect(Collectors.toList());
		Set<MethodLocation> newlyCoveredMethods =
				openIndexInProject(NewlyCoveredMethodsIndex.class, null)
						.getNewlyCoveredMethodLocations(schedulingCommit, partitionNames);
		// The method issue index is read as of the commit's branch and timestamp, so path mappings
		// match the code state of that commit.
		HistoryAccessOption historyAccessOption =
				HistoryAccessOption.readTimestamp(schedulingCommit.getBranchName(), schedulingCommit.getTimestamp());
		return openIndexInProject(MethodIssueIndex.class, historyAccessOption)
				.getIssuesFromPathBasedMappings(Lists.newArrayList(newlyCoveredMethods));
	}

	private void updateIssueConcurrent(JiraIssueUpdater jiraClient, String issueId, MelnevoJiraMessage message)
			throws StorageException, BugTrackerException, URISyntaxException, IOException {
		String lockName = JIRA_UPDATE_LOCK_PREFIX + jiraClient.getJiraServerUri() + "_" + issueId;
		// Locks are shared through the lock provider, so triggers for other projects that use the
		// same server and issue id also wait on this lock.
		Lock jiraUpdateLock = lockProvider.obtainLock(lockName);
		try {
			jiraUpdateLock.lock();
			// The project name is resolved from the alias at send time and handed to the updater
			// along with the message.
			String projectName = openGlobalIndex(ProjectIndex.class).findProjectName(getProjectAlias());
			jiraClient.updateIssue(issueId, message, projectName);
		} finally {
			jiraUpdateLock.unlock();
		}
	}

	/** Computes the appropriate message to add for the given issue id, for categories present in the given set. */
	@VisibleForTesting
    MelnevoJiraMessage computeMessageForIssue(String issueId, Set<EJiraIssueUpdateCategory> categories,
            RepositoryCommitIssueMappingIndex mappingIndex) throws StorageException {
		// Each category's data starts empty and stays empty when its category is disabled; that
		// empty value becomes null when the message is built.
		Optional<FindingChurnList> issueFindingChurn = Optional.empty();
		if (categories.contains(EJiraIssueUpdateCategory.FINDINGS_BALANCE)) {
			FindingChurnListIndex findingChurnListIndex = openIndexInProject(FindingChurnListIndex.class);
			issueFindingChurn =
					FindingsServiceUtils
							.getBlacklistAwareFindingChurnForIssue(issueId, findingChurnListIndex, mappingIndex,
									openIndexInProject(FindingBlacklistIndex.class));
			// Missing churn data is only logged at info level, and the message is still built,
			// with null passed for the churn part.
			if (!issueFindingChurn.isPresent()) {
				LOGGER.info("Finding churn data for issue " + issueId + " not available. Skipping. ("
						+ this.getClass().getName() + ").");
			}
		}

		Optional<Double> issueTestGapRatio = Optional.empty();
		if (categories.contains(EJiraIssueUpdateCategory.TGA_COVERAGE)) {
			// The test gap ratio is computed across the whole index layer for this project and
			// issue; an empty result is handled like missing churn data.
			issueTestGapRatio =
					TgaRequestUtils.calculateTestGapRatioForIssue(issueId, getIndexLayer(), getProjectId());
			if (!issueTestGapRatio.isPresent()) {
				LOGGER.info("Test gap data for issue " + issueId + " not available. Skipping. ("
						+ this.getClass().getName() + ").");
			}
		}
		return buildMessageForIssue(issueId, issueFindingChurn.orElse(null), issueTestGapRatio.orElse(null));
	}

	private MelnevoJiraMessage buildMessageForIssue(String issueId,
			FindingChurnList issueFindingChurn, Double issueTestGapRatio) throws StorageException {
		// The message is filled in a fixed order: project name, then finding churn, then the test
		// gap ratio, and a final line break closes it.
		MelnevoJiraMessage message = new MelnevoJiraMessage();
		String projectAlias = getProjectAlias();
		// Each part receives the server base URL together with the project alias and issue id.
		String baseUrl = BaseUrlOption.getBaseUrl(openGlobalIndex(ServerOptionIndex.class));
		String projectName = openGlobalIndex(ProjectIndex.class).findProjectName(projectAlias);
		message.addProjectName(projectName);
		message.addFindingChurn(projectAlias, baseUrl, issueId, issueFindingChurn);
		message.addTgaRatio(projectAlias, baseUrl, issueId, issueTestGapRatio);
		message.skipToNextLine();
		return message;
	}

	@VisibleForTesting
    Optional<JiraBugTrackerConnectorDescriptor> loadConnectorDescriptor() throws StorageException {
		JiraBugTrackerConnectorDescriptor connectorDescriptor;
		try {
			// The cast relies on the loader returning a Jira descriptor when asked for
			// EIssueTracker.JIRA.
			connectorDescriptor =
					(JiraBugTrackerConnectorDescriptor) ConnectorUtils
							.loadIssueTrackerConnectorFromStorage(getProjectId(),
									getIndexLayer(), EIssueTracker.JIRA);
		} catch (ProjectConfigurationException ex) {
			// A configuration error is logged and reported as an empty result rather than thrown,
			// so execute simply does nothing for this project.
			LOGGER.error("Could not load Jira connector configuration. Updating Jira issues not possible. ("
					+ this.getClass().getName() + ").", ex);
			return Optional.empty();
		}
		return Optional.of(connectorDescriptor);
	}

	@VisibleForTesting
    Optional<JiraIssueUpdater> setupJiraClient(JiraBugTrackerConnectorDescriptor connectorDescriptor)
			throws StorageException {
		JiraIssueUpdater client;
		try {
			// The client gets the connector descriptor along with the global external credentials
			// index; a setup failure is logged and reported as an empty result.
			client = JiraIssueUpdater.clientFromConnectorFactory(connectorDescriptor,
					openGlobalIndex(ExternalCredentialsIndex.class));
		} catch (BugTrackerException ex) {
			LOGGER.error("Jira issue tracker client setup error. (" + this.getClass().getName() + ").", ex);
			return Optional.empty();
		}
		return Optional.of(client);
	}
}
