package org.conqat.engine.index.configuration.model.jira_connector;

/** Stand-in for the engine's categories of data that the Jira connector writes into issues. */
public enum EJiraIssueUpdateCategory {
	/** The test gap ratio of the issue. */
	TGA_COVERAGE,
	/** The findings the issue's commits added and removed. */
	FINDINGS_BALANCE
}
