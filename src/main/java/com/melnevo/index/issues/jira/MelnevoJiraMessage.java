package com.melnevo.index.issues.jira;

import com.melnevo.index.tracking.FindingChurnList;

import java.util.Locale;

/**
 * The "Melnevo Info" section that is written into a Jira issue field, in Jira's wiki markup: a header (title, rule and
 * table heading) and one table row per project with the issue's findings churn and test gap ratio, linked to Melnevo.
 */
public class MelnevoJiraMessage {

	/** The standard header: the title, a rule and the heading line of the table. */
	private static final String STANDARD_HEADER = "Melnevo Info\r\n----\r\n||Project||Findings churn||Test gap ratio||\r\n";

	/** Marks a cell without data. */
	private static final String NO_DATA = "-";

	/** The header, empty until {@link #prependStandardHeader()}. */
	private String header = "";

	/** The table rows. */
	private final StringBuilder rows = new StringBuilder();

	/** Whether any category added data. */
	private boolean hasData = false;

	/** Whether no category added data (the project name and line breaks do not count). */
	public boolean isEmpty() {
		return !hasData;
	}

	/** Starts a row with the project name. */
	public void addProjectName(String projectName) {
		// Every row starts with "|" plus the project name. JiraIssueUpdater matches this prefix to
		// find a project's old row.
		rows.append("|").append(projectName);
	}

	/** Adds the cell with the numbers of added and removed findings, linked to the issue's findings; "-" for null. */
	public void addFindingChurn(String projectAlias, String baseUrl, String issueId, FindingChurnList churn) {
		// A null value still writes a "-" cell so the columns stay aligned, but it leaves hasData
		// false.
		if (churn == null) {
			rows.append("|").append(NO_DATA);
			return;
		}
		hasData = true;
		addCell("+" + churn.getAddedFindings().size() + " / -" + churn.getRemovedFindings().size(),
				baseUrl + "issues.html#findings/" + projectAlias + "/?id=" + issueId, baseUrl);
	}

	/** Adds the cell with the test gap ratio in percent, linked to the issue's test gaps; "-" for null. */
	public void addTgaRatio(String projectAlias, String baseUrl, String issueId, Double ratio) {
		if (ratio == null) {
			rows.append("|").append(NO_DATA);
			return;
		}
		hasData = true;
		// Locale.ROOT keeps the decimal format the same on any server, and "%%" is a literal
		// percent sign. For example, 0.256 gives "26 %".
		addCell(String.format(Locale.ROOT, "%.0f %%", ratio * 100),
				baseUrl + "issues.html#test-gaps/" + projectAlias + "/?id=" + issueId, baseUrl);
	}

	/** Adds a cell with the text, as a link if a base URL is set. */
	private void addCell(String text, String link, String baseUrl) {
		rows.append("|");
		if (baseUrl == null) {
			rows.append(text);
		} else {
			// This is Jira's link syntax [text|url]. The "|" inside the brackets does not start a
			// new cell.
			rows.append("[").append(text).append("|").append(link).append("]");
		}
	}

	/** Ends the current row. */
	public void skipToNextLine() {
		// Each row must be ended here. JiraIssueUpdater sorts rows as lines ending in "\r\n", and
		// an unended row would merge with the next line.
		rows.append("\r\n");
	}

	/** Returns a copy of this message. */
	public MelnevoJiraMessage copy() {
		MelnevoJiraMessage copy = new MelnevoJiraMessage();
		copy.header = header;
		// The copy gets its own buffer, so later appends or a header on one message never change
		// the other.
		copy.rows.append(rows);
		copy.hasData = hasData;
		return copy;
	}

	/** Puts the standard header in front of the rows. */
	public void prependStandardHeader() {
		// Calling this again has no further effect, because the same header is set each time.
		header = STANDARD_HEADER;
	}

	/** Returns the message text: the rows, after the header if asked for. */
	public String toJiraMessage(boolean withHeader) {
		if (withHeader) {
			return header + rows;
		}
		return rows.toString();
	}
}
