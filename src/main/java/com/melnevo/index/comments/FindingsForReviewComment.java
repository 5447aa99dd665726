package com.melnevo.index.comments;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.conqat.engine.index.shared.TrackedFinding;

/** The findings that one review comment is about, and the ids of those that the reviewed change introduced. */
public class FindingsForReviewComment {

	/** The findings. */
	private final List<TrackedFinding> findings;

	/** The ids of the findings that the reviewed change introduced. */
	private final Set<String> newFindingIds;

	/** Constructor. */
	public FindingsForReviewComment(List<TrackedFinding> findings, Set<String> newFindingIds) {
		// The list is copied, so later changes to the caller's list do not reach the comment. The
		// id set is kept as given and stays shared.
		this.findings = new ArrayList<>(findings);
		this.newFindingIds = newFindingIds;
	}

	/** Returns all findings of the comment. */
	public List<TrackedFinding> getAllFindings() {
		return findings;
	}

	/** Whether the reviewed change introduced the finding. */
	public boolean isNew(TrackedFinding finding) {
		// Matched by id, so a finding counts as new whenever its id is in the set.
		return newFindingIds.contains(finding.getId());
	}
}
