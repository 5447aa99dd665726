package com.melnevo.index.merge_request;

import com.melnevo.index.repository.git.common.CommitVotingTriggerBase;
import com.melnevo.index.repository.git.common.WebHookBasedGitRepositoryConnectorDescriptorBase;

import org.conqat.engine.index.accounts.ExternalCredentials;
import org.conqat.engine.index.accounts.ExternalCredentialsIndex;
import org.conqat.engine.index.configuration.instance.ConnectorConfiguration;
import org.conqat.engine.persistence.index.schema.SchemaAwareStorageSystem;
import org.conqat.engine.persistence.store.StorageException;

/** Base of the triggers that update a merge request on the server that hosts its repository. */
public abstract class MergeRequestUpdateTriggerBase<T> extends CommitVotingTriggerBase<T> {

	/** Returns the credentials of the account that the connector names. */
	public static ExternalCredentials extractCredentials(ConnectorConfiguration connector,
			SchemaAwareStorageSystem globalStorageSystem) throws StorageException {
		// The account option holds the identifier under which the credentials are stored.
		String account = connector.getOptionValue(WebHookBasedGitRepositoryConnectorDescriptorBase.ACCOUNT_OPTION);
		// The global credentials index is opened again on each call.
		return globalStorageSystem.openIndex(ExternalCredentialsIndex.class, null).getExternalCredentials(account);
	}

	/** Returns the name of the repository that the connector names. */
	protected String getRepositoryName(ConnectorConfiguration connector) {
		return connector.getOptionValue(WebHookBasedGitRepositoryConnectorDescriptorBase.REPOSITORY_NAME_OPTION);
	}
}
