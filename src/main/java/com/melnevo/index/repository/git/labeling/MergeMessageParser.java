package com.melnevo.index.repository.git.labeling;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.conqat.lib.commons.collections.Pair;

import com.melnevo.index.repository.git.CommitGraphNode;

/**
 * Reads branch names from the messages of merge commits, as Git writes them ("Merge branch 'feature' into main",
 * "Merge remote-tracking branch 'origin/feature'") and as pull request merges do ("Merge pull request #1 from
 * owner/feature"). The merged branch is the branch of the second parent, the branch merged into is the branch of the
 * merge commit and its first parent. Names are passed through {@link IBranchLabeler#lookupBranchName(String)}.
 */
public class MergeMessageParser {

	/** A Git merge: group 1 is the merged branch, group 2 (optional) the branch merged into. */
	private static final Pattern BRANCH_MERGE_PATTERN = Pattern
			.compile("Merge (?:remote-tracking )?branch '([^']+)'(?: of \\S+)?(?: into (\\S+))?");

	/** A pull request merge: group 1 is the merged branch without the owner of the fork. */
	private static final Pattern PULL_REQUEST_PATTERN = Pattern.compile("Merge pull request #\\d+ from [^/\\s]+/(\\S+)");

	/** Returns the branch of the merge commit (the branch merged into), if its message names it. */
	public static Optional<String> tryToGetBranchNameFromMergeMessage(CommitGraphNode node, IBranchLabeler labeler) {
		return tryToExtractParentsFromMergeMessage(node, labeler).getFirst();
	}

	/**
	 * Returns the branches of the first and the second parent of a merge commit, each if its message names it. Both
	 * are empty for a commit with fewer than two parents.
	 */
	public static Pair<Optional<String>, Optional<String>> tryToExtractParentsFromMergeMessage(CommitGraphNode node,
			IBranchLabeler labeler) {
		String message = node.getMessage();
		if (node.getParents().size() < 2 || message == null) {
			return new Pair<>(Optional.empty(), Optional.empty());
		}
		Matcher matcher = BRANCH_MERGE_PATTERN.matcher(message);
		// lookingAt anchors only at the start of the message, so any text after the match, such as
		// a message body, is allowed. A message with other text before "Merge" does not match.
		if (matcher.lookingAt()) {
			// Group 2 is null when the message has no " into" part, so the first parent's branch
			// stays empty. The merged branch goes to the second element.
			return new Pair<>(lookup(matcher.group(2), labeler), lookup(matcher.group(1), labeler));
		}
		matcher = PULL_REQUEST_PATTERN.matcher(message);
		if (matcher.lookingAt()) {
			// A pull request message names no target branch, so only the second parent gets a
			// name.
			return new Pair<>(Optional.empty(), lookup(matcher.group(1), labeler));
		}
		return new Pair<>(Optional.empty(), Optional.empty());
	}

	/** Returns the branch name the labeler gives for the name, or empty for null. */
	private static Optional<String> lookup(String name, IBranchLabeler labeler) {
		// Only matched groups reach the labeler, so lookupBranchName never receives null from
		// here.
		return Optional.ofNullable(name).map(labeler::lookupBranchName);
	}
}
