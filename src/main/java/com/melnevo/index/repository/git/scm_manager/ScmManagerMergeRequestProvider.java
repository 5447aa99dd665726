package com.melnevo.index.repository.git.scm_manager;

import com.melnevo.index.merge_request.IMergeRequestProvider;
import com.melnevo.index.merge_request.MergeRequest;
import com.melnevo.index.repository.git.scm_manager.data.ScmManagerPullRequests;

import java.util.ArrayList;
import java.util.List;

import org.conqat.engine.service.shared.client.ServiceCallException;

/** Reads the open pull requests of one repository from an SCM-Manager server. */
public class ScmManagerMergeRequestProvider implements IMergeRequestProvider {

	/** The name of the repository ("namespace/name"). */
	private final String repositoryName;

	/** The client of the server. */
	private final ScmManagerClient client;

	/** Constructor. */
	public ScmManagerMergeRequestProvider(String repositoryName, ScmManagerClient client) {
		this.repositoryName = repositoryName;
		this.client = client;
	}

	/**
	 * Builds a new list on each call, in the order the client returns the pull requests, and
	 * returns it empty when none are open.
	 */
	@Override
	public List<MergeRequest> getOpenMergeRequests() throws ServiceCallException {
		List<MergeRequest> mergeRequests = new ArrayList<>();
		for (ScmManagerPullRequests.PullRequest pullRequest : client.getOpenPullRequests(repositoryName)) {
			// The pull request id becomes the merge request id. The source and target branches
			// keep that order.
			mergeRequests.add(new MergeRequest(pullRequest.getId(), pullRequest.getSourceBranch(),
					pullRequest.getTargetBranch()));
		}
		return mergeRequests;
	}
}
