package com.melnevo.index.merge_request;

import java.io.Serializable;

/** An open merge request of a repository: its id and the branch it merges into which other branch. */
public class MergeRequest implements Serializable {

	/**
	 * Merge requests are stored serialized in MergeRequestIndex, so changing this value makes
	 * stored entries unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/** The id of the merge request in its repository. */
	private final long id;

	/** The branch whose changes are merged. */
	public final String sourceBranch;

	/** The branch the changes are merged into. */
	public final String targetBranch;

	/** Constructor. */
	public MergeRequest(long id, String sourceBranch, String targetBranch) {
		this.id = id;
		this.sourceBranch = sourceBranch;
		this.targetBranch = targetBranch;
	}

	/** Returns the id of the merge request in its repository. */
	public long getId() {
		return id;
	}

	@Override
	public String toString() {
		// For example, id 12 from "feature" into "main" gives "#12 feature -> main".
		return "#" + id + " " + sourceBranch + " -> " + targetBranch;
	}
}
