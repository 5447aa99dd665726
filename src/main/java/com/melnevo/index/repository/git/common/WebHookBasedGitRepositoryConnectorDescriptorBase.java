package com.melnevo.index.repository.git.common;

import com.melnevo.index.merge_request.MergeRequestUpdateTriggerBase;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.conqat.engine.core.core.IConQATProcessor;
import org.conqat.engine.index.accounts.ExternalCredentials;
import org.conqat.engine.index.configuration.ProjectConfigurationException;
import org.conqat.engine.index.configuration.instance.ConnectorConfiguration;
import org.conqat.engine.index.configuration.model.ConfigurationInitializationContext;
import org.conqat.engine.index.configuration.model.ERepositoryConnector;
import org.conqat.engine.index.configuration.project.ProjectCreationProxy;
import org.conqat.engine.index.configuration.project.TriggerBuilder;
import org.conqat.engine.index.core.trigger.ETriggerConcurrency;
import org.conqat.engine.index.option.ServerOptionIndex;
import org.conqat.engine.persistence.index.schema.SchemaAwareStorageSystem;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.engine.service.shared.client.ServiceCallException;

/**
 * Base of the connectors to Git repositories on servers that report changes and merge requests to Melnevo. The
 * connector reads its account and repository from its configuration; setting up a project configures the server's
 * hook and creates the steps that read the repository, its merge requests and annotate them.
 */
public abstract class WebHookBasedGitRepositoryConnectorDescriptorBase {

	/** The option that names the account whose credentials reach the server. */
	public static final String ACCOUNT_OPTION = "Account";

	/** The option that names the repository on the server ("namespace/name"). */
	public static final String REPOSITORY_NAME_OPTION = "Repository name";

	/** The type of the connector. */
	private final ERepositoryConnector connectorType;

	/** The options the connector shows, in order. */
	private final Set<String> options = new LinkedHashSet<>(
			Arrays.asList(ACCOUNT_OPTION, REPOSITORY_NAME_OPTION, "Findings badge position"));

	/** The account whose credentials reach the server. */
	private String account;

	/** The URL of the server (subclasses may replace it by the repository's clone URL). */
	protected String url;

	/** The user name on the server. */
	protected String username;

	/** The password or access token on the server. */
	protected String password;

	/** The name of the repository on the server. */
	protected String repositoryName;

	/** The server options of this Melnevo instance. */
	protected ServerOptionIndex serverOptionIndex;

	/** Constructor. */
	protected WebHookBasedGitRepositoryConnectorDescriptorBase(ERepositoryConnector connectorType) {
		this.connectorType = connectorType;
	}

	/** Hides the option, for servers where it does not apply. */
	protected void hideOption(String name) {
		// Removing keeps the order of the remaining options. An unknown name changes nothing.
		options.remove(name);
	}

	/** Returns the options the connector shows, in order. */
	public Set<String> getOptions() {
		// The field itself is returned, so changes made through the result change the options
		// shown.
		return options;
	}

	/** Reads the account's credentials and the repository name from the connector's configuration. */
	public void init(ConfigurationInitializationContext context) throws ProjectConfigurationException {
		ConnectorConfiguration configuration = context.getConnectorConfiguration();
		// The type is compared by readable name, the form the configuration stores.
		if (!connectorType.getReadableName().equals(configuration.getType())) {
			throw new ProjectConfigurationException(
					"Not a " + connectorType.getReadableName() + " connector: " + configuration.getType());
		}
		SchemaAwareStorageSystem globalStorageSystem = context.getGlobalStorageSystem();
		serverOptionIndex = globalStorageSystem.openIndex(ServerOptionIndex.class, null);
		// Account and repository name are taken as stored, with no check that they are set.
		account = configuration.getOptionValue(ACCOUNT_OPTION);
		repositoryName = configuration.getOptionValue(REPOSITORY_NAME_OPTION);
		try {
			// The credentials supply url, username and password for the repository steps. The
			// account name itself is kept for the merge request synchronizer.
			ExternalCredentials credentials = MergeRequestUpdateTriggerBase.extractCredentials(configuration,
					globalStorageSystem);
			url = credentials.uri;
			username = credentials.username;
			password = credentials.password;
		} catch (StorageException e) {
			throw new ProjectConfigurationException(e);
		}
	}

	/** Returns the name of the repository on the server. */
	public String getRepositoryName() {
		return repositoryName;
	}

	/**
	 * Configures the server's hook and creates the project's triggers: the change retriever and the content updater of
	 * the repository, the merge request synchronizer and the merge request annotation.
	 */
	public void configureProject(ProjectCreationProxy proxy) throws ProjectConfigurationException {
		// init must have run first, because url, username, password, account and repositoryName
		// stay null until it does.
		try {
			// The hook is set up before any trigger is created, so a failed hook setup creates no
			// triggers.
			ensureHookIsConfigured();
		} catch (StorageException | UnsupportedEncodingException | ServiceCallException e) {
			throw new ProjectConfigurationException(e);
		}
		// Both repository steps get the same url and credentials. Subclasses that change url must
		// do so before this call.
		proxy.createTrigger(createRepositoryTrigger(getChangeRetrieverBlockName()));
		proxy.createTrigger(createRepositoryTrigger(getContentUpdaterBlockName()));
		// The synchronizer authenticates by account name, not by the username and password
		// resolved in init.
		proxy.createTrigger(new TriggerBuilder(getPullRequestSynchronizerClass(), ETriggerConcurrency.PARALLEL)
				.addBlockParameter("auth.account-credentials", account)
				.addBlockParameter("repository-name.value", repositoryName));
		proxy.createTrigger(new TriggerBuilder(getMergeRequestAnnotationTriggerClass(), ETriggerConcurrency.PARALLEL));
	}

	/** Creates the trigger of the named repository step, which reaches the repository at {@link #url}. */
	private TriggerBuilder createRepositoryTrigger(String blockName) throws ProjectConfigurationException {
		try {
			// The step is looked up by class name at run time. A wrong name only fails here, as a
			// ProjectConfigurationException.
			return new TriggerBuilder(Class.forName(blockName), ETriggerConcurrency.OUTPUT_ISOLATED)
					.addBlockParameter("repository.url", url).addBlockParameter("repository.username", username)
					.addBlockParameter("repository.password", password);
		} catch (ClassNotFoundException e) {
			throw new ProjectConfigurationException(e);
		}
	}

	/** Makes the server report to this Melnevo instance. */
	protected abstract void ensureHookIsConfigured()
			throws StorageException, UnsupportedEncodingException, ServiceCallException;

	/** Returns the step that synchronizes the repository's merge requests. */
	protected abstract Class<? extends IConQATProcessor> getPullRequestSynchronizerClass();

	/** Returns the name of the step that retrieves the repository's changes. */
	protected abstract String getChangeRetrieverBlockName();

	/** Returns the name of the step that checks out the repository's revisions. */
	protected abstract String getContentUpdaterBlockName();

	/** Returns the trigger that annotates merge requests with their analysis results. */
	protected abstract Class<? extends CommitVotingTriggerBase<?>> getMergeRequestAnnotationTriggerClass();
}
