package com.melnevo.index.issues.jira;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.atlassian.jira.JiraServer;
import com.melnevo.example.Example;

/** Tests the Jira update trigger through the host, with the example scenario. */
class JiraIssueUpdatePostAnalysisTriggerTest {

	/** The header of the section. */
	private static final String HEADER = "Melnevo Info\r\n----\r\n||Project||Findings churn||Test gap ratio||\r\n";

	/** Returns the example scenario. */
	private static JSONObject scenario() throws Exception {
		// Read anew on each call so changes to one scenario object do not carry into another.
		return new JSONObject(Files.readString(Path.of("example/inputs/jira.json")));
	}

	/** Code commits write the blacklist-aware churn into the description and the custom field, replacing the row. */
	@Test
	void writesFindingChurnAfterCodeCommits() throws Exception {
		JiraServer server = Example.runJiraScenario(scenario());
		// The churn links to the issue's findings page; the row replaces the old Shop row, and the
		// Web row of another project stays after it.
		String row = "|Shop|[+2 / -1|http://melnevo.example/issues.html#findings/example/?id=ABC-1]|-\r\n";
		assertEquals("Apply discounts.\r\n" + HEADER + row + "|Web|+1 / -0|-\r\n",
				server.getIssueFields("ABC-1").get("description").asText());
		assertEquals(HEADER + row, server.getIssueFields("ABC-1").get("customfield_10100").asText());
		// Requests 4 to 7 belong to updating ABC-1: field list, issue read, permission check, then
		// the update without notifications.
		assertEquals(List.of("GET /rest/api/2/field", "GET /rest/api/2/issue/ABC-1",
				"GET /rest/api/2/mypermissions?projectKey=ABC", "PUT /rest/api/2/issue/ABC-1?notifyUsers=false"),
				server.getRequests().subList(4, 8));
	}

	/** A coverage upload writes the test gap ratio into the issues of the newly covered methods. */
	@Test
	void writesTestGapRatioAfterCoverageUpload() throws Exception {
		JiraServer server = Example.runJiraScenario(scenario());
		assertEquals("Faster checkout.\r\n" + HEADER
				+ "|Shop|-|[50 %|http://melnevo.example/issues.html#test-gaps/example/?id=DEF-7]\r\n",
				server.getIssueFields("DEF-7").get("description").asText());
		assertTrue(server.getRequests().contains("PUT /rest/api/2/issue/DEF-7"));
	}

	/** In shadow mode, without connector or with the server down nothing is written and the analysis goes on. */
	@Test
	void writesNothingWhenNotPossible() throws Exception {
		// put returns the object itself, so each variant is one fresh scenario with one change.
		JSONObject shadow = scenario().put("shadowMode", "true");
		JSONObject noConnector = scenario();
		noConnector.remove("connector");
		JSONObject offline = scenario().put("offline", true);
		for (JSONObject scenario : List.of(shadow, noConnector, offline)) {
			JiraServer server = Example.runJiraScenario(scenario);
			// Not even the field list is requested.
			assertEquals(List.of(), server.getRequests());
			assertEquals("Faster checkout.", server.getIssueFields("DEF-7").get("description").asText());
		}
	}
}
