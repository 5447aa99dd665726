package com.melnevo.index.repository.git.scm_manager.data;

import com.melnevo.commons.links.MelnevoCommitLinkProvider;
import com.melnevo.index.comments.IReviewComment;
import com.melnevo.index.merge_request.MergeRequestAnnotationInput;

import java.util.ArrayList;
import java.util.List;

/** Builds what Melnevo sends to SCM-Manager for a pull request from its analysis result. */
public class ScmManagerUtils {

	/**
	 * Returns the CI status of the pull request: FAILURE if it adds findings, else SUCCESS, linking to the analyzed
	 * commit.
	 */
	public static ScmManagerCiStatus.CiStatus buildCiStatus(MergeRequestAnnotationInput input,
			MelnevoCommitLinkProvider linkProvider) {
		// Any added finding fails the status. With 0 added findings it is SUCCESS, with 1 it is
		// FAILURE. Findings that were not added never affect it.
		String status = input.getAddedFindings().isEmpty() ? "SUCCESS" : "FAILURE";
		// Type, name and display name are fixed, so every status sent carries the same identity.
		return new ScmManagerCiStatus.CiStatus("melnevo", "findings", "Melnevo findings", status,
				linkProvider.createCommitLink());
	}

	/** Returns a pull request comment for each review comment that is placed on a line the diff adds. */
	public static List<ScmManagerPullRequestComments.PullRequestComment> createInlineCommentsFromFindings(
			List<IReviewComment> reviewComments, ScmManagerDiff.Diff diff) {
		List<ScmManagerPullRequestComments.PullRequestComment> comments = new ArrayList<>();
		for (IReviewComment reviewComment : reviewComments) {
			// Review comments on lines the diff does not add are dropped. The result keeps the
			// input order and is empty for empty input.
			if (diff.isAddedLine(reviewComment.getUniformPath(), reviewComment.getLine())) {
				comments.add(new ScmManagerPullRequestComments.PullRequestComment(reviewComment.getMarkdownText(),
						reviewComment.getUniformPath(), reviewComment.getLine()));
			}
		}
		return comments;
	}
}
