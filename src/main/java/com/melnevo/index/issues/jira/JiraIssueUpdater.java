package com.melnevo.index.issues.jira;

import com.google.common.annotations.VisibleForTesting;
import com.melnevo.index.issues.BugTrackerException;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.conqat.engine.index.accounts.ExternalCredentials;
import org.conqat.engine.index.accounts.ExternalCredentialsIndex;
import org.conqat.engine.index.configuration.model.AccountCredentials;
import org.conqat.engine.index.configuration.model.jira_connector.JiraIssueUpdateConfiguration;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.lib.commons.assertion.CCSMAssert;
import org.conqat.lib.commons.collections.CollectionUtils;
import org.conqat.lib.commons.string.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/** This class is responsible for updating all Jira issues found in a given message.  */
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
	private final Map<String, Boolean> jiraUserHasProjectAdminPermissionsByProjectCache = new HashMap<>();


	/** Creates a new Jira client based on destinations, credentials and cookies. */
	private JiraIssueUpdater(Set<String> destinationsIn, ExternalCredentials externalCredentialsIn,
							 List<String> cookiesIn) {
		destinations = destinationsIn;
		externalCredentials = externalCredentialsIn;
		cookies = cookiesIn;

	}

	/** Queries the server to map custom field names to custom field ids that Jira uses. */
	private void initializeCustomFieldMapping() throws BugTrackerException {
		try {
			customFieldNameToIdMapping = JiraHttpUtils.validateCustomFieldMapping(destinations, externalCredentials.uri,
					externalCredentials.username, externalCredentials.password, cookies);
		} catch (IOException | URISyntaxException | BugTrackerException ex) {
			// Any failure is wrapped, so callers see one exception type.
			throw new BugTrackerException("Custom field mapping does not exist although connector had been" +
					" validated.", ex);
		}
	}

	/**
	 * Updates an individual {@link MelnevoJiraMessage} based on the connector configuration, thereby building
	 * new content for every requested destination.
	 * <p>
	 * If updating custom fields, possible updates are looked up via the 'customFieldNameToIdMapping'. The built
	 * content is then sent to the Bug Tracker via HTTP PUT. Users are not notified if the Jira user has project
	 * admin permissions. Table rows of the given Melnevo project are replaced.
	 */
	public void updateIssue(String issueId, MelnevoJiraMessage message, String projectName)
			throws IOException, BugTrackerException, URISyntaxException {
		// The project key is the issue ID before the first "-", so "ABC-12" gives "ABC". It keys
		// the permission cache.
		String projectKey = StringUtils.getFirstPart(issueId, "-");

		String finalDataToSend = buildRequestBody(issueId, message, projectName);
		List<NameValuePair> parameters = CollectionUtils.emptyList();

		// Admin permission is asked only once per project key for the lifetime of this updater.
		if (!jiraUserHasProjectAdminPermissionsByProjectCache.containsKey(projectKey)) {
			jiraUserHasProjectAdminPermissionsByProjectCache.put(projectKey,
					JiraHttpUtils.hasProjectAdminPermission(cookies, externalCredentials.uri,
							externalCredentials.username, externalCredentials.password, projectKey));
		}
		// Only project admins may suppress notifications, so "notifyUsers=false" is sent just in
		// that case.
		if (jiraUserHasProjectAdminPermissionsByProjectCache.get(projectKey)) {
			parameters = Collections.singletonList(new BasicNameValuePair("notifyUsers", "false"));
		}
		JiraHttpUtils.putEntity(externalCredentials.uri, externalCredentials.username, externalCredentials.password,
				"rest/api/2/issue/" + issueId,
				cookies, finalDataToSend, parameters);
	}

	/**
	 * Creates an issue update client based on the specified configuration.
	 *
	 * @throws BugTrackerException    In case the connector has no credentials, the credentials do not exist or the
	 *                                custom field mapping could not be retrieved
	 * @throws StorageException       In case reading the external credentials failed
	 */
	public static JiraIssueUpdater clientFromConnectorFactory(JiraBugTrackerConnectorDescriptor connectorDescriptor,
															  ExternalCredentialsIndex index)
			throws StorageException, BugTrackerException {

		CCSMAssert.isNotNull(connectorDescriptor, "Can not create Jira client without connector descriptor.");
		CCSMAssert.isNotNull(index, "Can not create Jira client without external credentials index.");

		ExternalCredentials credentials = getExternalCredentialsFromConnector(connectorDescriptor, index);
		Set<String> destinations = getDestinationsFromConnector(connectorDescriptor);
		List<String> cookies = getCookiesFromConnector(connectorDescriptor);

		JiraIssueUpdater jiraIssueUpdater = new JiraIssueUpdater(destinations, credentials, cookies);
		// The mapping must be loaded before any update, because buildRequestBody reads it for
		// custom fields.
		jiraIssueUpdater.initializeCustomFieldMapping();

		return jiraIssueUpdater;
	}

	/**
	 * Maps Melnevo output fields to the description or the custom-fields in Jira for every provided field
	 * configuration. Each destination is built from its own copy of the given message.
	 *
	 * @param projectName is used to filter other project independent "INFO" sections created by Melnevo
	 * @return the request payload containing the content of all fields that are part of the Jira response
	 */
	@VisibleForTesting
	String buildRequestBody(String issueId, MelnevoJiraMessage message, String projectName)
			throws BugTrackerException {
		// The issue is fetched once per update and shared by all destinations.
		String fullIssueContent = JiraHttpUtils.
				getEntityAsJsonString(externalCredentials.uri,
						externalCredentials.username, externalCredentials.password,
						"rest/api/2/issue/" + issueId, cookies);

		JiraIssueUpdatePayloadBuilder payloadBuilder = new JiraIssueUpdatePayloadBuilder();

		for (String destination : destinations) {
			// Each destination works on its own copy, because building content changes the message
			// by prepending a header.
			MelnevoJiraMessage fieldMessage = message.copy();
			if (destination.equals("description")) {
				buildFieldContent(issueId, fieldMessage, destination, projectName, fullIssueContent)
						.ifPresent(payloadBuilder::withIssueDescription);
			} else {
				// The lookup key is the destination without the "customfield_" prefix. An unknown
				// name yields null, and that destination is then skipped.
				String customFieldId =
						customFieldNameToIdMapping.get(StringUtils.stripPrefix(destination, "customfield_"));
				Optional<String> customFieldData =
						buildFieldContent(issueId, fieldMessage, customFieldId, projectName, fullIssueContent);
				// Both checks are needed: a missing field gives no data, and an unmapped name
				// gives no ID.
				if (customFieldData.isPresent() && customFieldId != null) {
					payloadBuilder = payloadBuilder.withCustomField(customFieldId, customFieldData.get());
				}
			}
		}
		return payloadBuilder.build();
	}

	/**
	 * Checks Jira response for field content to be modified. If field content is empty, creates a completely new
	 * Melnevo "INFO" update string. If field content already contains "INFO" entries, checks for other project
	 * independent "INFO" sections that need to be carried over.
	 *
	 * @return "INFO" update String, or an empty optional if the issue does not contain the field.
	 */
	private Optional<String> buildFieldContent(String issueId, MelnevoJiraMessage message, String destinationField,
											   String projectName, String fullIssueContent)
			throws BugTrackerException {
		JSONObject fields;
		try {
			// Missing or malformed "fields" means the issue cannot be updated at all, so this
			// fails instead of skipping the field.
			fields = new JSONObject(fullIssueContent).getJSONObject("fields");
		} catch (JSONException ex) {
			throw new BugTrackerException("No fields in a Jira issue " + issueId + ", or issue does not exist.", ex);
		}

		// check if the field exists in the response (at this point we do not check for permissions of the field)
		if (!fields.has(destinationField)) {
			LOGGER.info("Issue " + issueId + " does not contain requested field " + destinationField +
					" (" + this.getClass().getName() + ").");
			return Optional.empty();
		}
		// if the field exists in the Jira response but is empty, Melnevo prepends a new
		// standard header and inserts its information message as the field's content
		if (fields.isNull(destinationField)) {
			message.prependStandardHeader();
			return Optional.of(message.toJiraMessage(true));
		}
		// appends the new information message to the old content in a "clean" way
		return Optional.of(appendNewContent(message, fields.getString(destinationField), projectName));
	}

	/**
	 * Appends the Melnevo message to the existing content. Removes and re-inserts an updated version of the
	 * message if already exists. Keeps previously existing content.
	 */
	private static String appendNewContent(MelnevoJiraMessage newMessage, String destinationFieldOldContent,
										   String projectName) {
		// The marker's presence decides between rebuilding an existing section and appending a new
		// one. Only the first occurrence counts.
		int melnevoInfoStartIndex = destinationFieldOldContent.indexOf("Melnevo Info\r\n----\r\n");

		if (melnevoInfoStartIndex != -1) {   // exists a "INFO" section?
			return updateJiraMessageContent(newMessage, destinationFieldOldContent, projectName, melnevoInfoStartIndex);
		}

		// The header is added only when no section exists yet; otherwise the existing header is
		// reused.
		newMessage.prependStandardHeader();     // only needed if the "INFO" section does not exist yet

		// Empty old content gets no leading line break, so the field does not start with a blank
		// line.
		if (StringUtils.isEmpty(destinationFieldOldContent)) {
			return destinationFieldOldContent.concat(newMessage.toJiraMessage(true));
		}

		return destinationFieldOldContent.concat("\r\n").
				concat(newMessage.toJiraMessage(true));
	}

	/**
	 * Removes the "INFO" section information (table entries) and returns the updated "INFO" message for the new
	 * insertion.
	 */
	private static String updateJiraMessageContent(MelnevoJiraMessage newMessage, String destinationFieldOldContent,
												   String projectName, int melnevoInfoStartIndex) {
		// Text before the marker is kept verbatim; only the part from the marker onward is
		// rebuilt.
		String nonMelnevoRelatedFieldContent = destinationFieldOldContent.substring(0, melnevoInfoStartIndex);
		String melnevoGeneratedFieldContent = destinationFieldOldContent.substring(melnevoInfoStartIndex);

		List<String> result = new ArrayList<>();
		String[] lines = StringUtils.splitLines(melnevoGeneratedFieldContent);
		// Skips the header lines plus one more: the first table line after the header is treated
		// as the table's heading row and is put back by the loop below. The marker splits into 2
		// lines, so collection starts at index 3.
		for (int i = StringUtils.splitLines("Melnevo Info\r\n----\r\n").length + 1;
			 i < lines.length; i++) {
			// Drops every old row of the current project, so its entry appears once, as the fresh
			// message added below. Rows of other projects are carried over unchanged.
			if (!lines[i].startsWith("|" + projectName)) { // current project specific entries are removed here
				result.add(lines[i] + "\r\n");
			}
		}
		result.add(newMessage.toJiraMessage(false));
		// Sorting runs before the header lines are re-inserted, so only the table rows and the new
		// entry are reordered.
		Collections.sort(result);     // sorts the table entries
		// Prepends lines 0 to 2 in reverse so they keep their order ahead of the sorted entries.
		// This assumes the old section has at least three lines, or indexing fails.
		for (int i = StringUtils.splitLines("Melnevo Info\r\n----\r\n").length; i >= 0; i--) {
			result.add(0, lines[i] + "\r\n");
		}

		result.add(0, nonMelnevoRelatedFieldContent);

		// Each element already ends in "\r\n", so no separator is added between elements.
		return StringUtils.concat(result, null); // null, to prevent adding line separator between each element
	}

	/** Retrieves the destinations set in the descriptor. */
	private static Set<String> getDestinationsFromConnector(JiraBugTrackerConnectorDescriptor connectorDescriptor) {
		JiraIssueUpdateConfiguration jiraIssueUpdateConfiguration =
				connectorDescriptor.retrieveOptionValue("Add to Jira issues");
		// No update configuration means no destinations, so updates send an empty payload.
		if (jiraIssueUpdateConfiguration == null) {
			return Collections.emptySet();
		}
		return jiraIssueUpdateConfiguration.getDestinations();
	}

	/** Retrieves the cookies set in the descriptor. */
	private static List<String> getCookiesFromConnector(JiraBugTrackerConnectorDescriptor connectorDescriptor) {
		List<String> cookies = connectorDescriptor.retrieveOptionValue("Cookies");
		if (cookies == null) {
			return Collections.emptyList();
		}
		// Unchecked; a non-list option value fails at the first use, not here.
		return cookies;
	}

	/** Retrieves the external credentials set in the descriptor, and fetches the respective information from storage. */
	@SuppressWarnings({"unchecked"})
	private static ExternalCredentials getExternalCredentialsFromConnector(
			JiraBugTrackerConnectorDescriptor connectorDescriptor,
			ExternalCredentialsIndex index) throws BugTrackerException, StorageException {
		AccountCredentials accountCredentials = connectorDescriptor.retrieveOptionValue("Account");
		if (accountCredentials == null) {
			throw new BugTrackerException("Jira connector without credentials encountered.");
		}
		// Stored credentials are found through the account identifier; a stale identifier gives
		// null.
		ExternalCredentials result = index.getExternalCredentials(accountCredentials.getAccountIdentifier());

		if (result == null) {
			throw new BugTrackerException("Requested credentials do not exist.");
		}

		return result;
	}

	/** Returns server uri. */
	public String getJiraServerUri() {
		return externalCredentials.uri;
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
