package org.conqat.engine.index.configuration.model;

import java.util.ArrayList;
import java.util.List;

import org.conqat.engine.index.accounts.ExternalCredentials;
import org.conqat.engine.index.accounts.ExternalCredentialsIndex;
import org.conqat.engine.index.configuration.ProjectConfigurationException;
import org.conqat.engine.index.configuration.project.ProjectCreationProxy;
import org.conqat.engine.persistence.store.StorageException;

/**
 * Stand-in for the engine's base of connectors that sign in to another server with the credentials of an account: it
 * makes options of the connector's {@link ConfigExposed} fields (which the engine sets), validates the connector with
 * the credentials of its account and lets it configure a project.
 */
public abstract class CredentialsBasedConnectorDescriptorBase {

	/** The account whose credentials the connector uses. */
	@ConfigExposed(name = "Account", description = "The account holding the server's URI and credentials.")
	protected AccountCredentials accountIdentifier;

	/** The options of the connector. */
	private final List<ConfigOptionDescriptorBase> options = new ArrayList<>();

	/** Constructor, for the tool of the given connector type. */
	protected CredentialsBasedConnectorDescriptorBase(Enum<?> tool, EConnectorType connectorType,
			AccountCredentials accountIdentifier) {
		this.accountIdentifier = accountIdentifier;
	}

	/** Returns the options. */
	public List<ConfigOptionDescriptorBase> getOptions() {
		return options;
	}

	/** Adds an option for each {@link ConfigExposed} field of the connector, which reads and writes the field. */
	protected void autoExpose() {
		options.addAll(FieldBehaviour.exposeFields(this).values());
	}

	/** Validates the connector with the credentials of its account, read from the index. */
	public void validate(ExternalCredentialsIndex credentialsIndex)
			throws ConnectorValidationException, StorageException {
		ExternalCredentials credentials = credentialsIndex
				.getExternalCredentials(accountIdentifier.getAccountIdentifier());
		if (credentials == null) {
			throw new ConnectorValidationException("Unknown account: " + accountIdentifier.getAccountIdentifier());
		}
		validateAccountDetails(credentials.uri, credentials.username, credentials.password);
	}

	/** Checks that the connector's settings work with the server at the URL and the credentials. */
	protected abstract void validateAccountDetails(String url, String username, String password)
			throws ConnectorValidationException;

	/** Creates the indexes and triggers of the connector in the project. */
	public abstract void configureProject(ProjectCreationProxy proxy) throws ProjectConfigurationException;
}
