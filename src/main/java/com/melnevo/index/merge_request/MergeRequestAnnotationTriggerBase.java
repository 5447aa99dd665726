package com.melnevo.index.merge_request;

import com.melnevo.commons.links.MelnevoCommitLinkProvider;
import com.melnevo.index.comments.FindingsForReviewComment;
import com.melnevo.index.comments.IReviewComment;
import com.melnevo.index.comments.IdenticalFindingTypeCommentProvider;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.conqat.engine.index.shared.TrackedFinding;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.engine.service.shared.client.ServiceCallException;

/**
 * Base of the triggers that annotate a merge request with its analysis result: a commit status and one review comment
 * per file and finding type about the findings the merge request adds.
 */
public abstract class MergeRequestAnnotationTriggerBase
		extends MergeRequestUpdateTriggerBase<MergeRequestAnnotationInput> {

	@Override
	protected void vote(SchedulingParameters schedulingParams, MergeRequestAnnotationInput input)
			throws StorageException, ServiceCallException {
		// The status is set first. If it throws, no review comments are placed.
		createCommitStatus(schedulingParams, input);
		addInlineComments(schedulingParams, input, createReviewComments(input, schedulingParams.linkProvider));
	}

	/** Returns one comment per file and finding type, about the added findings of that type in the file. */
	private static List<IReviewComment> createReviewComments(MergeRequestAnnotationInput input,
			MelnevoCommitLinkProvider linkProvider) {
		// LinkedHashMap keeps first-seen order, so comments follow the order of the added
		// findings.
		Map<String, List<TrackedFinding>> findingsByFileAndType = new LinkedHashMap<>();
		for (TrackedFinding finding : input.getAddedFindings()) {
			// The newline keeps keys apart that plain joining would merge. For example, path "a"
			// with type "bc" differs from path "ab" with type "c".
			findingsByFileAndType.computeIfAbsent(finding.getLocation().getUniformPath() + "\n" + finding.getTypeId(),
					key -> new ArrayList<>()).add(finding);
		}
		List<IReviewComment> comments = new ArrayList<>();
		for (List<TrackedFinding> findings : findingsByFileAndType.values()) {
			// Removed findings play no part here. Each comment gets the ids of its own group only.
			Set<String> ids = findings.stream().map(TrackedFinding::getId).collect(Collectors.toSet());
			comments.add(new IdenticalFindingTypeCommentProvider(new FindingsForReviewComment(findings, ids),
					input.getCommit(), linkProvider));
		}
		return comments;
	}

	/** Sets the commit status of the merge request from the analysis result. */
	protected abstract void createCommitStatus(SchedulingParameters schedulingParams,
			MergeRequestAnnotationInput input) throws StorageException, ServiceCallException;

	/** Places the review comments on the merge request. */
	protected abstract void addInlineComments(SchedulingParameters schedulingParams, MergeRequestAnnotationInput input,
			List<IReviewComment> reviewComments) throws ServiceCallException, StorageException;
}
