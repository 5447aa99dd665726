package com.melnevo.index.issues.jira;

import com.google.common.annotations.VisibleForTesting;
import com.melnevo.index.issues.BugTrackerException;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.conqat.engine.index.accounts.ExternalCredentials;
import org.conqat.engine.index.accounts.ExternalCredentialsIndex;
import org.conqat.engine.index.configuration.model.AccountCredentials;
import org.conqat.engine.index.configuration.model.jira_connector.JiraIssueUpdateConfiguration;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.lib.commons.assertion.CCSMAssert;
import org.conqat.lib.commons.string.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/** Updates a Jira issue, based on an associated {@link JiraBugTrackerConnectorDescriptor}. */
public class JiraIssueUpdater {

	/**
	 * Field names to write to: "description" or custom field names, possibly prefixed with
	 * "customfield_".
	 */
	private final Set<String> destinations;
	private final ExternalCredentials externalCredentials;
	private final List<String> cookies;
	/**
	 * Filled once by initializeCustomFieldMapping right after construction and never updated.
	 * Renamed fields on the server need a new client.
	 */
	private Map<String, String> customFieldNameToIdMapping;

	private static final Logger LOGGER = LogManager.getLogger();

	/** Creates a new Jira client based on destinations, credentials and cookies. */
	private JiraIssueUpdater(Set<String> destinations, ExternalCredentials externalCredentials, List<String> cookies) {
		this.destinations = destinations;
		this.externalCredentials = externalCredentials;
		this.cookies = cookies;
	}

	/** Queries the server to map custom field names to custom field ids that Jira uses. */
	private void initializeCustomFieldMapping() throws BugTrackerException {
		try {
			// Validation already ran when the connector was saved, so any failure here is reported
			// as an inconsistent state, not as bad input.
			customFieldNameToIdMapping = JiraHttpUtils.validateCustomFieldMapping(destinations,
					externalCredentials.uri, externalCredentials.username, externalCredentials.password, cookies);
		} catch (IOException | URISyntaxException | BugTrackerException ex) {
			throw new BugTrackerException("Custom field mapping does not exist although connector had been validated.",
					ex);
		}
	}

	/** Sends an update request for the given issue and message. */
	public void updateIssue(String issueId, MelnevoJiraMessage message, String projectName)
			throws IOException, BugTrackerException, URISyntaxException {
		String finalDataToSend = buildRequestBody(issueId, message, projectName);
		JiraHttpUtils.putEntity(externalCredentials.uri, externalCredentials.username, externalCredentials.password,
				StringUtils.ensureEndsWith("rest/api/2/issue", "/") + issueId, cookies, finalDataToSend);
	}

	/** Creates an Jira client from a connector descriptor. */
	public static JiraIssueUpdater clientFromConnectorFactory(JiraBugTrackerConnectorDescriptor connectorDescriptor,
			ExternalCredentialsIndex index)
			throws StorageException, BugTrackerException {

		CCSMAssert.isNotNull(connectorDescriptor, "Can not create Jira client without connector descriptor.");
		CCSMAssert.isNotNull(index, "Can not create Jira client without external credentials index.");

		ExternalCredentials credentials = getExternalCredentialsFromConnector(connectorDescriptor, index);
		Set<String> destinations = getDestinationsFromConnector(connectorDescriptor);
		List<String> cookies = getCookiesFromConnector(connectorDescriptor);

		JiraIssueUpdater jiraIssueUpdater = new JiraIssueUpdater(destinations, credentials, cookies);
		// Done in the factory so a client is never handed out without its field mapping.
		jiraIssueUpdater.initializeCustomFieldMapping();

		return jiraIssueUpdater;
	}

	/** Builds the JSON object to attach to the request. */
	@VisibleForTesting
    String buildRequestBody(String issueId, MelnevoJiraMessage message, String projectName) throws
			BugTrackerException {
		// The issue is fetched once and shared across all destinations, so one request covers the
		// old content of every field.
		String fullIssueContent = JiraHttpUtils.getEntityAsJsonString(externalCredentials.uri,
				externalCredentials.username,
				externalCredentials.password,
				StringUtils.ensureEndsWith("rest/api/2/issue", "/") + issueId, cookies);
		JiraIssueUpdatePayloadBuilder payloadBuilder = new JiraIssueUpdatePayloadBuilder();
		for (String destination : destinations) {
			// A copy per field, because prepending the header mutates the message. Without it a
			// second destination would get the header twice.
			MelnevoJiraMessage fieldMessage = message.copy();
			if (destination.equals("description")) {
				buildFieldContent(issueId, fieldMessage, destination, projectName, fullIssueContent)
						.ifPresent(payloadBuilder::withIssueDescription);
			} else {
				// The "customfield_" prefix is removed before lookup. Both "customfield_X" and "X"
				// then resolve through the same mapping.
				String customFieldId =
						customFieldNameToIdMapping.get(StringUtils.stripPrefix(destination, "customfield_"));
				Optional<String> customFieldData =
						buildFieldContent(issueId, fieldMessage, customFieldId, projectName, fullIssueContent);

				// Fields with no known id or no content are left out of the payload, so they stay
				// unchanged in Jira.
				if (customFieldData.isPresent() && customFieldId != null) {
					payloadBuilder = payloadBuilder.withCustomField(customFieldId, customFieldData.get());
				}
			}
		}

		return payloadBuilder.build();
	}

	/**
	 * Builds the content that belongs to a specific field in a Jira issue. Finds the old value of the field and
	 * appends the new Melnevo information message to it.
	 */
	private Optional<String> buildFieldContent(String issueId, MelnevoJiraMessage message, String destinationField,
			String projectName, String fullIssueContent) throws BugTrackerException {
		final JSONObject fields;
		try {
			fields = new JSONObject(fullIssueContent).getJSONObject("fields");
		} catch (JSONException ex) {
			throw new BugTrackerException("No fields in a Jira issue " + issueId + ", or issue does not exist.", ex);
		}
		// A missing field is skipped, not treated as an error. Other destinations are still
		// written.
		if (!fields.has(destinationField)) {
			LOGGER.info("Issue " + issueId + " does not contain requested field " + destinationField + " ("
					+ getClass().getName() + ").");
			return Optional.empty();
		}
		// A null field has no old content, so the result is just header plus message.
		if (fields.isNull(destinationField)) {
			message.prependStandardHeader();
			return Optional.of(message.toJiraMessage(true));
		}
		String destinationFieldCurrentContent = fields.getString(destinationField);
		return Optional.of(appendNewContent(message, destinationFieldCurrentContent, projectName));
	}

	/**
	 * Updates a given field (either description or one of the custom fields) old content by adding the new message to
	 * it. If there already is any information from the same project in the old one, replaces it with new so that
	 * there is at most one entry for the project.
	 */
	private static String appendNewContent(MelnevoJiraMessage newMessage, String destinationFieldOldContent,
			String projectName) {
		// The header marks where generated content begins. Text before it belongs to users and is
		// kept verbatim.
		int melnevoInfoStartIndex = destinationFieldOldContent.indexOf("\r\nMelnevo Info\r\n----\r\n");
		if (melnevoInfoStartIndex == -1) {
			// add new info with header
			newMessage.prependStandardHeader();
			return destinationFieldOldContent.concat(newMessage.toJiraMessage(true));
		}
		String nonMelnevoRelatedFieldContent = destinationFieldOldContent.substring(0, melnevoInfoStartIndex);
		String melnevoGeneratedFieldContent = destinationFieldOldContent.substring(melnevoInfoStartIndex);
		List<String> result = new ArrayList<>();
		String[] lines = StringUtils.splitLines(melnevoGeneratedFieldContent);
		// Starts past the header lines plus one more, so only entry lines are scanned. Lines
		// starting with "|" and this project name are dropped, because the new message replaces
		// them.
		for (int i = StringUtils.splitLines("\r\nMelnevo Info\r\n----\r\n").length + 1; i < lines.length; i++) {
			// replace any old messages from this project with new one
			if (!lines[i].startsWith("|" + projectName)) {
				result.add(lines[i] + "\r\n");
			}
		}
		// helper flag false means that we don't need header. at this point it exists
		result.add(newMessage.toJiraMessage(false));
		// Sorting before the header is put back keeps the header on top. Entries end up ordered by
		// their line text, that is, by project name.
		Collections.sort(result);
		// Walks backwards from the header length to index 0, inserting each at the front, so the
		// original leading lines come back in their first order.
		for (int i = StringUtils.splitLines("\r\nMelnevo Info\r\n----\r\n").length; i >= 0; i--) {
			// re-add the header lines in front of the messages
			result.add(0, lines[i] + "\r\n");
		}
		// User text goes first, so the generated block always stays at the end of the field.
		result.add(0, nonMelnevoRelatedFieldContent);
		return StringUtils.concat(result, null);
	}

	/** Retrieves the destinations set in the descriptor. */
	private static Set<String> getDestinationsFromConnector(JiraBugTrackerConnectorDescriptor connectorDescriptor) {
		JiraIssueUpdateConfiguration jiraIssueUpdateConfiguration =
				(JiraIssueUpdateConfiguration) connectorDescriptor
						.retrieveOptionValue("Add to Jira issues");
		// No update configuration means no destinations. The client then builds a payload with no
		// fields.
		if (jiraIssueUpdateConfiguration == null) {
			return Collections.emptySet();
		}
		return jiraIssueUpdateConfiguration.getDestinations();
	}

	/** Retrieves the cookies set in the descriptor. */
	private static List<String> getCookiesFromConnector(JiraBugTrackerConnectorDescriptor connectorDescriptor) {
		Object cookies = connectorDescriptor.retrieveOptionValue("Cookies");
		if (cookies == null) {
			return Collections.emptyList();
		}
		return (List<String>) cookies;
	}

	/** Retrieves the external credentials set in the descriptor, and fetches the respective information from storage. */
	private static ExternalCredentials getExternalCredentialsFromConnector(
			JiraBugTrackerConnectorDescriptor connectorDescriptor,
			ExternalCredentialsIndex index) throws BugTrackerException, StorageException {
		AccountCredentials accountCredentials =
				(AccountCredentials) connectorDescriptor.retrieveOptionValue("Account");
		// Credentials are required. Failing here stops the client from being built, and the
		// trigger skips the run.
		if (accountCredentials == null) {
			throw new BugTrackerException("Jira connector without credentials encountered.");
		}
		ExternalCredentials result = index.getExternalCredentials(accountCredentials.getAccountIdentifier());
		if (result == null) {
			throw new BugTrackerException("Requested credentials do not exist.");
		}
		return result;
	}

	/** Returns server uri. */
	public String getJiraServerUri() {
		return this.externalCredentials.uri;
	}

	/** Returns destinations. Visible for testing. */
	@VisibleForTesting
	Set<String> getDestinations() {
		return destinations;
	}

	/** Returns cookies. Visible for testing. */
	@VisibleForTesting
	List<String> getCookies() {
		return cookies;
	}

	/** Returns the mapping from custom field names to Jira ids. Visible for testing. */
	@VisibleForTesting
	Map<String, String> getCustomFieldNameToIdMapping() {
		return customFieldNameToIdMapping;
	}
}
