/*
 * Builds one review comment covering several tracked findings, as plain text from getText or as
 * markdown from getMarkdownText. Both renderers share the same steps. An optional "[New]" marker
 * comes first. Next comes an introduction from getFormatString, filled in with the number of
 * findings. Last is one line per finding with its start line and a detail link from linkProvider.
 * The introduction is chosen by the type id of the inherited finding field, and the findings come
 * from the findingsForReviewComment given to the constructor.
 */
package com.melnevo.index.comments;

import com.google.common.collect.ImmutableMap;
import com.melnevo.commons.links.MelnevoCommitLinkProvider;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.conqat.engine.index.shared.CommitDescriptor;
import org.conqat.engine.index.shared.IndexFinding;
import org.conqat.engine.index.shared.TrackedFinding;

/**
 * Provides a single comment for multiple findings of the same type, as plain text or as markdown.
 */
public class IdenticalFindingTypeCommentProvider extends MultiFindingCommentProviderBase {

	/**
	 * Its single %d receives the finding count, and getFormatString appends the finding's own
	 * message after the colon.
	 */
	private static final String DEFAULT_MESSAGE = "This file contains %d instances of: ";
	private static final String MISSING_INTERFACE_COMMENTS_MESSAGE = "In this file %d interface comments are "
			+ "missing. Consider adding explanatory comments or restricting the visibility.";
	private static final String PUBLIC_ATTRIBUTES_MESSAGE = "This file has %d public attributes, which "
			+ "can be an indicator for poor encapsulation. You could resolve this by using getters and setters or by "
			+ "restricting the visibility, if possible.";

	/**
	 * Map with TypeIds as keys and introduction messages as values. If no key matches the finding type,
	 * {@link IdenticalFindingTypeCommentProvider#DEFAULT_MESSAGE} followed by the finding message is used.
	 */
	public static final Map<String, String> TYPE_IDS_TO_INTRODUCTION_MESSAGE_MAP = ImmutableMap.of(
			IndexFinding.makeFindingTypeId("Comments", "Missing Interface Comment"), MISSING_INTERFACE_COMMENTS_MESSAGE,
			IndexFinding.makeFindingTypeId("Code Anomalies", "Public class attribute"), PUBLIC_ATTRIBUTES_MESSAGE,
			IndexFinding.makeFindingTypeId("Code Anomalies", "Public class attribute (C++)"), PUBLIC_ATTRIBUTES_MESSAGE

	);

	public IdenticalFindingTypeCommentProvider(FindingsForReviewComment findingsForReviewComment,
			CommitDescriptor commentedCommit,
			MelnevoCommitLinkProvider linkProvider) {
		super(findingsForReviewComment, commentedCommit, linkProvider);
	}

	@Override
	public String getText() {
		StringBuilder sb = new StringBuilder();
		if (isNewFinding()) {
			sb.append("[New] ");
		}
		String formatString = getFormatString();
		// For example, three findings of type "Missing Interface Comment" give "In this file 3
		// interface comments are missing. ...".
		sb.append(String.format(formatString, getFindingsToComment().size()));
		sb.append("\n").append("\n").append("View in Melnevo:");

		for (TrackedFinding finding : getFindingsToComment()) {
			sb.append("\n").append(String.format("Line %d: %s", FindingUtils.getStartLine(finding),
					linkProvider.createFindingsDetailLink(finding.getId())));
		}

		return sb.toString();
	}

	private String getFormatString() {
		// An unmapped message such as "50% covered" is escaped to "50%% covered", which
		// String.format prints back as "50% covered".
		if (!TYPE_IDS_TO_INTRODUCTION_MESSAGE_MAP.containsKey(finding.getTypeId())) {
			// the finding message is used literally, so '%' must not be read as a format specifier
			return DEFAULT_MESSAGE + String.valueOf(finding.getMessage()).replace("%", "%%");
		}


		// The mapped messages contain only the %d placeholder, so they go to String.format
		// unchanged.
		return TYPE_IDS_TO_INTRODUCTION_MESSAGE_MAP.get(finding.getTypeId());
	}

	@Override
	public String getMarkdownText() {
		StringBuilder sb = new StringBuilder();
		if (isNewFinding()) {
			sb.append("**[New]** ");
		}
		String formatString = getFormatString();
		sb.append(String.format(formatString, getFindingsToComment().size()));
		sb.append("\n").append("\n").append("View in Melnevo:");

		// Same listing as getText, but each start line is a markdown link to the finding's detail
		// page.
		for (TrackedFinding finding : getFindingsToComment()) {
			sb.append("\n").append(String.format("[Line %d](%s)", FindingUtils.getStartLine(finding),
					linkProvider.createFindingsDetailLink(finding.getId())));
		}

		return sb.toString();
	}

	/**
	 * A new sorted list is built on every call, so the count and the listed lines in one text come
	 * from two separate calls.
	 */
	private List<TrackedFinding> getFindingsToComment() {
		return findingsForReviewComment.getAllFindings().stream()
				// sort for a stable order of the listed findings
				.sorted(new TrackedFinding.TrackedFindingComparator())
				.collect(Collectors.toList());
	}
}
