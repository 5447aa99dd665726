package org.conqat.engine.index.configuration.model.jira_connector;

import java.util.Set;

/** Stand-in for the engine's Jira connector option naming the issue fields to write into. */
public class JiraIssueUpdateConfiguration {

	/** The field names: "description" or custom field names (possibly prefixed with "customfield_"). */
	private final Set<String> destinations;

	/** Constructor. */
	public JiraIssueUpdateConfiguration(Set<String> destinations) {
		this.destinations = destinations;
	}

	/** Returns the field names. */
	public Set<String> getDestinations() {
		return destinations;
	}
}
