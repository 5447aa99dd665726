/*
 * Processor that synchronizes pull request data of one SCM Manager repository. The base class does
 * the synchronization with a provider built here from the configured account credentials and
 * repository name.
 */
package com.melnevo.index.repository.git.scm_manager;

import com.melnevo.index.merge_request.MergeRequestSynchronizerBase;

import org.conqat.engine.core.core.AConQATFieldParameter;
import org.conqat.engine.core.core.AConQATProcessor;
import org.conqat.engine.index.accounts.ExternalCredentials;
import org.conqat.engine.persistence.store.StorageException;

/**
 * Implements features of {@link MergeRequestSynchronizerBase} for SCM Manager.
 */
@AConQATProcessor
public class ScmManagerMergeRequestSynchronizer extends MergeRequestSynchronizerBase<ScmManagerMergeRequestProvider> {

	/** Credentials account */
	@AConQATFieldParameter(parameter = "auth", attribute = "account-credentials")
	public String accountIdentifier;

	/** The repository name of the project's repository to fetch PR data from */
	@AConQATFieldParameter(parameter = "repository-name", attribute = "value")
	public String repositoryName;

	@Override
	protected ScmManagerMergeRequestProvider createMergeRequestProvider() throws StorageException {
		// The account identifier is resolved to credentials on each call, and each provider gets
		// its own client built from them.
		ExternalCredentials credentials = this.getExternalCredentials(accountIdentifier);
		ScmManagerClient client = new ScmManagerClient(credentials);
		return new ScmManagerMergeRequestProvider(repositoryName, client);
	}
}
