package com.melnevo.index.merge_request;

import java.util.ArrayList;
import java.util.List;

import org.conqat.engine.commons.ConQATProcessorBase;
import org.conqat.engine.core.core.AConQATFieldParameter;
import org.conqat.engine.core.core.ConQATException;
import org.conqat.engine.index.accounts.ExternalCredentials;
import org.conqat.engine.index.accounts.ExternalCredentialsIndex;
import org.conqat.engine.index.core.annotations.EIndexAccessMode;
import org.conqat.engine.index.core.annotations.GlobalIndexAccess;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.engine.service.shared.client.ServiceCallException;
import org.conqat.lib.commons.collections.PairList;

/**
 * Base of the steps that synchronize the open merge requests of a repository into the {@link MergeRequestIndex}:
 * afterwards it holds exactly the merge requests that the provider reports as open.
 */
public abstract class MergeRequestSynchronizerBase<P extends IMergeRequestProvider> extends ConQATProcessorBase {

	/** The credentials of the accounts. */
	@GlobalIndexAccess(EIndexAccessMode.READ_ONLY)
	private ExternalCredentialsIndex credentialsIndex;

	/** The merge requests of the project. */
	@AConQATFieldParameter(parameter = "merge-requests", attribute = "rw-index")
	public MergeRequestIndex mergeRequestIndex;

	/** Creates the provider of the repository's merge requests. */
	protected abstract P createMergeRequestProvider() throws StorageException;

	/** Returns the credentials of the account. */
	protected ExternalCredentials getExternalCredentials(String accountIdentifier) throws StorageException {
		return credentialsIndex.getExternalCredentials(accountIdentifier);
	}

	@Override
	public Object process() throws ConQATException {
		List<MergeRequest> openMergeRequests;
		try {
			// If the provider fails, the index is left untouched.
			openMergeRequests = createMergeRequestProvider().getOpenMergeRequests();
		} catch (ServiceCallException e) {
			throw new ConQATException("Could not read the open merge requests: " + e.getMessage(), e);
		}
		// The keys are copied into a mutable list, because open ids are removed from it below.
		List<String> closedIds = new ArrayList<>(mergeRequestIndex.getAllKeys());
		PairList<String, MergeRequest> values = new PairList<>();
		for (MergeRequest mergeRequest : openMergeRequests) {
			// The key must match the stored form. For example, id 42 is stored under "42".
			String id = String.valueOf(mergeRequest.getId());
			values.add(id, mergeRequest);
			closedIds.remove(id);
		}
		// What is left are the stored ids the provider no longer reports. If it reports no open
		// merge requests, every entry is removed.
		mergeRequestIndex.removeValues(closedIds);
		mergeRequestIndex.setValues(values);
		return null;
	}
}
