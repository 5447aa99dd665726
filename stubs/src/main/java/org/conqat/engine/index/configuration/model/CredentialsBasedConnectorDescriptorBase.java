package org.conqat.engine.index.configuration.model;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.conqat.engine.index.accounts.ExternalCredentials;
import org.conqat.engine.index.accounts.ExternalCredentialsIndex;
import org.conqat.engine.index.configuration.ProjectConfigurationException;
import org.conqat.engine.index.configuration.project.ProjectCreationProxy;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.lib.commons.string.StringUtils;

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
		for (Class<?> type = getClass(); type != Object.class; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				ConfigExposed exposed = field.getAnnotation(ConfigExposed.class);
				if (exposed != null) {
					field.setAccessible(true);
					options.add(new StringOptionDescriptor(exposed.name(), exposed.description(),
							exposed.multilineText(), new FieldBehaviour(field)));
				}
			}
		}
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

	/**
	 * Keeps the value of an option in a field of the connector: a text, a number, a list (one element per line) or an
	 * account identifier.
	 */
	private class FieldBehaviour implements IConfigOptionDescriptorBehaviour {

		/** The field. */
		private final Field field;

		/** Constructor. */
		private FieldBehaviour(Field field) {
			this.field = field;
		}

		@Override
		public void storeValue(Object value) {
			String text = String.valueOf(value);
			try {
				if (field.getType() == int.class) {
					field.setInt(CredentialsBasedConnectorDescriptorBase.this, Integer.parseInt(text));
				} else if (field.getType() == List.class) {
					field.set(CredentialsBasedConnectorDescriptorBase.this, StringUtils.splitLinesAsList(text));
				} else if (field.getType() == AccountCredentials.class) {
					field.set(CredentialsBasedConnectorDescriptorBase.this, new AccountCredentials(text));
				} else {
					field.set(CredentialsBasedConnectorDescriptorBase.this, text);
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public Object retrieveValue() {
			try {
				return field.get(CredentialsBasedConnectorDescriptorBase.this);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public String getTypeName() {
			return field.getType().getSimpleName();
		}
	}
}
