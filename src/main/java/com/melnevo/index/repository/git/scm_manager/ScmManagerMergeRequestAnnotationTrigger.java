/*
 * Publishes analysis results to an SCM Manager pull request. One entry point sets a CI status and
 * a findings badge, and the other writes inline review comments. Both first build a client lazily
 * from the connector's stored credentials and then resolve the repository name. Inline comments
 * are refreshed by deleting every existing comment written by the configured account, then posting
 * new ones built against the pull request's diff, so repeated runs replace earlier comments
 * instead of adding to them. The client and credentials stay in fields and are shared by all later
 * calls on the same instance.
 */
package com.melnevo.index.repository.git.scm_manager;

import com.melnevo.commons.links.MelnevoCommitLinkProvider;
import com.melnevo.index.comments.IReviewComment;
import com.melnevo.index.merge_request.MergeRequestAnnotationInput;
import com.melnevo.index.merge_request.MergeRequestAnnotationTriggerBase;
import com.melnevo.index.merge_request.MergeRequestUpdateTriggerBase;
import com.melnevo.index.repository.git.common.CommitVotingTriggerBase;
import com.melnevo.index.repository.git.scm_manager.data.ScmManagerCiStatus;
import com.melnevo.index.repository.git.scm_manager.data.ScmManagerDiff;
import com.melnevo.index.repository.git.scm_manager.data.ScmManagerPullRequestComments;
import com.melnevo.index.repository.git.scm_manager.data.ScmManagerUtils;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.conqat.engine.index.accounts.ExternalCredentials;
import org.conqat.engine.index.configuration.instance.ConnectorConfiguration;
import org.conqat.engine.index.configuration.model.ERepositoryConnector;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.engine.service.shared.client.ServiceCallException;
import org.conqat.lib.commons.collections.CollectionUtils;

/**
 * Implements features of {@link MergeRequestAnnotationTriggerBase} for SCM Manager.
 */
public class ScmManagerMergeRequestAnnotationTrigger extends MergeRequestAnnotationTriggerBase {

    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * Null until initializeClient first runs, then reused for every later call.
     */
    private ScmManagerClient client;
    /**
     * Set together with the client. Its username decides which existing comments this trigger
     * deletes.
     */
    private ExternalCredentials credentials;

    @Override
    protected ERepositoryConnector getRepositoryConnector() {
        return ERepositoryConnector.SCM_MANAGER;
    }

    private void initializeClient(ConnectorConfiguration connector) throws StorageException {
        // Once the client is built, it is kept even if a later call passes a different connector,
        // so the first connector's credentials are used for the rest of the instance's life.
        if (client != null) {
            return;
        }
        // Credentials are read through the global storage system, which is why this step can fail
        // with StorageException.
        credentials = MergeRequestUpdateTriggerBase.extractCredentials(connector, indexLayer.openGlobalStorageSystem());
        client = new ScmManagerClient(credentials);
    }

    @Override
    protected void createCommitStatus(CommitVotingTriggerBase.SchedulingParameters schedulingParams, MergeRequestAnnotationInput input) throws StorageException, ServiceCallException {
        initializeClient(schedulingParams.connector);
        String repositoryName = getRepositoryName(schedulingParams.connector);
        // The CI status is put before the badge, so if the status call throws, the badge update is
        // never attempted.
        putCiStatus(repositoryName, input, schedulingParams.linkProvider);
        addFindingsBadge(repositoryName, input, schedulingParams.linkProvider);
    }

    private void putCiStatus(String repositoryName, MergeRequestAnnotationInput input, MelnevoCommitLinkProvider linkProvider) throws ServiceCallException {
        // The shared utility builds the status object from the input and the link provider,
        // including the type and name that address it on the server.
        ScmManagerCiStatus.CiStatus status = ScmManagerUtils.buildCiStatus(input, linkProvider);
        client.putCiStatus(status, repositoryName, input.mergeRequest.getId());
    }

    private void addFindingsBadge(String repositoryName, MergeRequestAnnotationInput input, MelnevoCommitLinkProvider linkProvider) throws ServiceCallException {
        String badgeAsMarkdown = input.buildMergeRequestFindingsBadgeAsMarkdown(linkProvider);
        client.updateFindingsBadge(input.mergeRequest.getId(), repositoryName, badgeAsMarkdown);
    }

    @Override
    protected void addInlineComments(CommitVotingTriggerBase.SchedulingParameters schedulingParams, MergeRequestAnnotationInput input, List<IReviewComment> reviewComments) throws ServiceCallException, StorageException {
        initializeClient(schedulingParams.connector);
        String repositoryName = getRepositoryName(schedulingParams.connector);
        // Deletion runs first and any failure aborts, so new comments are never posted next to
        // stale ones from an earlier run.
        deleteExistingMelnevoComments(repositoryName, input);
        postNewMelnevoComments(repositoryName, input, reviewComments);
    }

    private void deleteExistingMelnevoComments(String repositoryName, MergeRequestAnnotationInput input) throws ServiceCallException {
        List<ScmManagerPullRequestComments.PullRequestComment> existingComments = client.getPullRequestComments(repositoryName, input.mergeRequest.getId());
        // A comment counts as this account's when its author id exactly equals the account
        // username, and comments by anyone else are left in place.
        List<ScmManagerPullRequestComments.PullRequestComment> melnevoComments = CollectionUtils.filter(existingComments, comment -> comment.getAuthor().getId().equals(credentials.username));
        for (ScmManagerPullRequestComments.PullRequestComment comment : melnevoComments) {
            client.deletePullRequestComment(repositoryName, input.mergeRequest.getId(), comment.getId());
        }
    }

    private void postNewMelnevoComments(String repositoryName, MergeRequestAnnotationInput input, List<IReviewComment> reviewComments) throws ServiceCallException {
        // The diff between the pull request's source and target branches is passed, with the
        // review comments, to the shared utility that builds the comments to post.
        ScmManagerDiff.Diff diff = client.getPullRequestDiff(repositoryName, input.mergeRequest.sourceBranch, input.mergeRequest.targetBranch);
        List<ScmManagerPullRequestComments.PullRequestComment> commentsToBeAdded = ScmManagerUtils.createInlineCommentsFromFindings(reviewComments, diff);
        for (ScmManagerPullRequestComments.PullRequestComment comment : commentsToBeAdded) {
            try {
                client.postPullRequestComment(repositoryName, input.mergeRequest.getId(), comment);
            } catch (ServiceCallException e) {
                // A failed post is logged and skipped, so the remaining comments are still
                // attempted and the method returns normally.
                LOGGER.error("Posting pull request comment failed: " + e.getMessage(), e);
            }
        }
    }
}
