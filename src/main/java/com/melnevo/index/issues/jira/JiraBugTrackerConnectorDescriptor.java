package com.melnevo.index.issues.jira;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.conqat.engine.index.configuration.instance.ConnectorConfiguration;
import org.conqat.engine.index.configuration.model.AccountCredentials;
import org.conqat.engine.index.configuration.model.EIssueTracker;
import org.conqat.engine.index.configuration.model.jira_connector.EJiraIssueUpdateCategory;
import org.conqat.engine.index.configuration.model.jira_connector.JiraIssueUpdateConfiguration;
import org.conqat.lib.commons.string.StringUtils;

/**
 * The Jira connector of a project as configured. Its options are texts: "Account" (the account identifier), "Add to
 * Jira issues" and "Cookies" (one field name or cookie per line) and "Issue update categories" (one
 * {@link EJiraIssueUpdateCategory} per line).
 */
public class JiraBugTrackerConnectorDescriptor extends ConnectorConfiguration {

	private static final long serialVersionUID = 1L;

	/** The option naming the categories of data written into the issues. */
	public static final String ISSUE_UPDATE_CATEGORIES_OPTION = "Issue update categories";

	/** Constructor. */
	public JiraBugTrackerConnectorDescriptor(Map<String, String> options) {
		// The connector is named by the readable name of the JIRA tracker type.
		super(EIssueTracker.JIRA.getReadableName(), options);
	}

	/** Returns the categories of data written into the issues. */
	public Set<EJiraIssueUpdateCategory> getIssueUpdateCategories() {
		// An EnumSet, so duplicate lines collapse and iteration follows the enum's declaration
		// order.
		Set<EJiraIssueUpdateCategory> categories = EnumSet.noneOf(EJiraIssueUpdateCategory.class);
		String value = getOptionValue(ISSUE_UPDATE_CATEGORIES_OPTION);
		if (!StringUtils.isEmpty(value)) {
			// A line that is not exactly a constant name makes valueOf throw
			// IllegalArgumentException. One bad line therefore fails the whole call.
			StringUtils.splitLinesAsList(value).forEach(name -> categories.add(EJiraIssueUpdateCategory.valueOf(name)));
		}
		return categories;
	}

	/**
	 * Returns the value of the option: {@link AccountCredentials} for "Account", a {@link JiraIssueUpdateConfiguration}
	 * for "Add to Jira issues", else the lines of the text; null if the option is not set.
	 */
	@SuppressWarnings("unchecked")
	public <T> T retrieveOptionValue(String name) {
		String value = getOptionValue(name);
		if (value == null) {
			return null;
		}
		// The cast is unchecked, so a caller expecting another type gets a ClassCastException at
		// its own assignment, not here.
		switch (name) {
		case "Account":
			return (T) new AccountCredentials(value);
		case "Add to Jira issues":
			// Duplicate lines collapse into the set.
			return (T) new JiraIssueUpdateConfiguration(new HashSet<>(StringUtils.splitLinesAsList(value)));
		default:
			return (T) StringUtils.splitLinesAsList(value);
		}
	}
}
