package com.melnevo.index.issues.jira;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;

import org.conqat.engine.index.accounts.ExternalCredentials;
import org.conqat.engine.index.accounts.ExternalCredentialsIndex;
import org.conqat.engine.persistence.store.mem.InMemoryStore;
import org.conqat.lib.commons.collections.PairList;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.atlassian.jira.JiraServer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.melnevo.index.issues.BugTrackerException;

/** Tests the request bodies, the custom field mapping and the permission cache of the Jira issue updater. */
class JiraIssueUpdaterTest {

	/** The header of the section. */
	private static final String HEADER = "Melnevo Info\r\n----\r\n||Project||Findings churn||Test gap ratio||\r\n";

	/** The stand-in Jira: user "u" administers project A; A-1 has a null and a plain field, A-2 an old section. */
	private final JiraServer server = new JiraServer((ObjectNode) new ObjectMapper().readTree("{\"users\": {\"u\": "
			+ "\"p\"}, \"projectAdmins\": {\"A\": [\"u\"]}, \"fields\": [{\"id\": \"customfield_7\", \"name\": \"Info\","
			+ " \"custom\": true}], \"issues\": {\"A-1\": {\"description\": null, \"customfield_7\": \"Text\"}, "
			+ "\"A-2\": {\"description\": \"Text\\r\\n" + HEADER.replace("\r\n", "\\r\\n")
			+ "|Zed|z\\r\\n|Proj|old\\r\\n\", \"customfield_7\": \"\"}, \"B-1\": {\"description\": null}}}"));

	/** Constructor. */
	JiraIssueUpdaterTest() throws Exception {
	}

	/** Stops the server. */
	@AfterEach
	void stop() {
		// JUnit makes a new instance, and so a new server and request log, for each test, so each
		// one is closed here.
		server.close();
	}

	/** Creates a client writing into the destinations. */
	private JiraIssueUpdater client(String destinations) throws Exception {
		ExternalCredentialsIndex credentials = new ExternalCredentialsIndex(new InMemoryStore());
		credentials.setValues(new PairList<>(Map.of("acc", new ExternalCredentials(server.getUrl(), "u", "p"))));
		// Destinations are separated by newlines; "description" is a built-in field, the others
		// are looked up among the custom fields.
		return JiraIssueUpdater.clientFromConnectorFactory(new JiraBugTrackerConnectorDescriptor(
				Map.of("Account", "acc", "Add to Jira issues", destinations)), credentials);
	}

	/** Returns a message with one row of project Proj. */
	private static MelnevoJiraMessage message() {
		MelnevoJiraMessage message = new MelnevoJiraMessage();
		message.addProjectName("Proj");
		// Null churn prints as "-" and a ratio of 0.25 as "25 %", giving the row "|Proj|-|25 %".
		message.addFindingChurn("proj", null, "A-1", null);
		message.addTgaRatio("proj", null, "A-1", 0.25);
		// Ends the row with "\r\n".
		message.skipToNextLine();
		return message;
	}

	/** A null field gets the section, plain text gets it after a line break, an old section gets the row replaced. */
	@Test
	void buildsRequestBody() throws Exception {
		JiraIssueUpdater client = client("description\ncustomfield_7");
		JSONObject fields = new JSONObject(client.buildRequestBody("A-1", message(), "Proj")).getJSONObject("fields");
		assertEquals(HEADER + "|Proj|-|25 %\r\n", fields.getString("description"));
		assertEquals("Text\r\n" + HEADER + "|Proj|-|25 %\r\n", fields.getString("customfield_7"));
		fields = new JSONObject(client.buildRequestBody("A-2", message(), "Proj")).getJSONObject("fields");
		// The Proj row is written first and the old one dropped; the Zed row of another project
		// follows it.
		assertEquals("Text\r\n" + HEADER + "|Proj|-|25 %\r\n|Zed|z\r\n", fields.getString("description"));
		// An empty field gets the section alone, like a null one.
		assertEquals(HEADER + "|Proj|-|25 %\r\n", fields.getString("customfield_7"));
	}

	/** Custom fields map by name or id; a field the server lacks fails the client creation. */
	@Test
	void mapsCustomFields() throws Exception {
		assertEquals(Map.of("Info", "customfield_7"), client("Info").getCustomFieldNameToIdMapping());
		// Looked up by id, the key is the number after "customfield_".
		assertEquals(Map.of("7", "customfield_7"), client("customfield_7").getCustomFieldNameToIdMapping());
		// One missing field fails the whole creation, though "description" exists.
		assertThrows(BugTrackerException.class, () -> client("description\nMissing"));
	}

	/** Permissions are asked once per project key; only admins' updates skip notifications. */
	@Test
	void cachesPermissions() throws Exception {
		JiraIssueUpdater client = client("description");
		// A-1 and A-2 share project key A, so only one permission request is made for them.
		client.updateIssue("A-1", message(), "Proj");
		client.updateIssue("A-2", message(), "Proj");
		// User "u" administers only project A, so B-1 is updated without notifyUsers=false.
		client.updateIssue("B-1", message(), "Proj");
		assertEquals(List.of("GET /rest/api/2/mypermissions?projectKey=A", "PUT /rest/api/2/issue/A-1?notifyUsers=false",
				"PUT /rest/api/2/issue/A-2?notifyUsers=false", "GET /rest/api/2/mypermissions?projectKey=B",
				"PUT /rest/api/2/issue/B-1"), server.getRequests().stream()
						.filter(request -> !request.startsWith("GET /rest/api/2/issue") && !request.contains("field"))
						.toList());
	}
}
