package com.melnevo.index.merge_request;

import com.melnevo.commons.links.MelnevoCommitLinkProvider;

import java.util.List;

import org.conqat.engine.index.shared.CommitDescriptor;
import org.conqat.engine.index.shared.TrackedFinding;

/** The analysis result of a merge request that is annotated on it: the findings its changes add and remove. */
public class MergeRequestAnnotationInput {

	/** The merge request. */
	public final MergeRequest mergeRequest;

	/** The analyzed commit: the head of the merge request's source branch. */
	private final CommitDescriptor commit;

	/** The findings the merge request adds. */
	private final List<TrackedFinding> addedFindings;

	/** The findings the merge request removes. */
	private final List<TrackedFinding> removedFindings;

	/** Constructor. */
	public MergeRequestAnnotationInput(MergeRequest mergeRequest, CommitDescriptor commit,
			List<TrackedFinding> addedFindings, List<TrackedFinding> removedFindings) {
		// The lists are stored as given, not copied.
		this.mergeRequest = mergeRequest;
		this.commit = commit;
		this.addedFindings = addedFindings;
		this.removedFindings = removedFindings;
	}

	/** Returns the analyzed commit. */
	public CommitDescriptor getCommit() {
		return commit;
	}

	/** Returns the findings the merge request adds. */
	public List<TrackedFinding> getAddedFindings() {
		return addedFindings;
	}

	/** Returns the badge that sums up the findings of the merge request, linking to the analyzed commit. */
	public String buildMergeRequestFindingsBadgeAsMarkdown(MelnevoCommitLinkProvider linkProvider) {
		// Markdown with a bold label and a link. For example, 3 added and 1 removed finding give
		// "**Melnevo findings:** [+3 / -1](link)".
		return "**Melnevo findings:** [+" + addedFindings.size() + " / -" + removedFindings.size() + "]("
				+ linkProvider.createCommitLink() + ")";
	}
}
