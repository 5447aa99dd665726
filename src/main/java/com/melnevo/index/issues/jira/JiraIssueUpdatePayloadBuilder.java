package com.melnevo.index.issues.jira;

import org.json.JSONObject;

/** Builds the body of a Jira issue update request: {"fields":{...}} with the fields to set. */
public class JiraIssueUpdatePayloadBuilder {

	/** The fields to set by their ids. */
	private final JSONObject fields = new JSONObject();

	/** Sets the description. */
	public JiraIssueUpdatePayloadBuilder withIssueDescription(String description) {
		// put replaces an earlier value, so the last call for a field wins.
		fields.put("description", description);
		return this;
	}

	/** Sets the custom field with the id (e.g. "customfield_10100"). */
	public JiraIssueUpdatePayloadBuilder withCustomField(String id, String value) {
		fields.put(id, value);
		return this;
	}

	/** Returns the JSON body. */
	public String build() {
		// Gives e.g. {"fields":{"description":"x"}}. The builder is not reset, so calling build
		// again returns the same body.
		return new JSONObject().put("fields", fields).toString();
	}
}
