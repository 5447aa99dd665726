package com.melnevo.index.comments;

import com.melnevo.commons.links.MelnevoCommitLinkProvider;

import java.util.Collections;

import org.conqat.engine.index.shared.CommitDescriptor;
import org.conqat.engine.index.shared.TrackedFinding;

/**
 * Base class of review comments about several findings, provided as plain text and as markdown, placed at the line of
 * the first finding.
 */
public abstract class MultiFindingCommentProviderBase implements IReviewComment {

	/** The findings of the comment. */
	protected final FindingsForReviewComment findingsForReviewComment;

	/** The finding the comment stands at: the first one in path and line order. */
	protected final TrackedFinding finding;

	/** Builds the links to the findings at the commented commit. */
	protected final MelnevoCommitLinkProvider linkProvider;

	/**
	 * Constructor.
	 * 
	 * @param commentedCommit
	 *            the commit the comment is placed on; the link provider links to it
	 */
	protected MultiFindingCommentProviderBase(FindingsForReviewComment findingsForReviewComment,
			CommitDescriptor commentedCommit, MelnevoCommitLinkProvider linkProvider) {
		this.findingsForReviewComment = findingsForReviewComment;
		// Collections.min throws NoSuchElementException on an empty list, so every comment needs
		// at least one finding.
		this.finding = Collections.min(findingsForReviewComment.getAllFindings(),
				new TrackedFinding.TrackedFindingComparator());
		this.linkProvider = linkProvider;
	}

	/** Whether the commented change introduced any of the comment's findings. */
	protected boolean isNewFinding() {
		// True as soon as one finding is new. False only when every finding of the comment
		// predates the change.
		return findingsForReviewComment.getAllFindings().stream().anyMatch(findingsForReviewComment::isNew);
	}

	@Override
	public String getUniformPath() {
		// Path and line both come from the first finding, so the comment sits where that finding
		// starts.
		return finding.getLocation().getUniformPath();
	}

	@Override
	public int getLine() {
		return FindingUtils.getStartLine(finding);
	}

	/** Returns the comment as plain text. */
	public abstract String getText();

	/** Returns the comment as markdown. */
	@Override
	public abstract String getMarkdownText();
}
