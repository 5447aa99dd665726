package com.melnevo.index.repository.git;

import java.util.ArrayList;
import java.util.List;

import org.conqat.lib.commons.collections.UnmodifiableList;

/**
 * A commit in the commit graph of a Git repository: its name (the SHA), its message, its parents (the first parent
 * first) and the branch it is labeled with, if any. Nodes are compared by identity.
 */
public class CommitGraphNode {

	/** The commit name. */
	private final String name;

	/** The commit message. */
	private final String message;

	/** The parents, the first parent first. */
	private final UnmodifiableList<CommitGraphNode> parents;

	/** The branch label, or null. */
	private String branchName;

	/** Constructor. */
	public CommitGraphNode(String name, String message, List<CommitGraphNode> parents) {
		this.name = name;
		this.message = message;
		// The parents are copied, so later changes to the caller's list do not reach the node.
		this.parents = new UnmodifiableList<>(new ArrayList<>(parents));
	}

	/** Returns the commit name. */
	public String getName() {
		return name;
	}

	/** Returns the commit message. */
	public String getMessage() {
		return message;
	}

	/** Returns the parents, the first parent first. */
	public UnmodifiableList<CommitGraphNode> getParents() {
		return parents;
	}

	/** Returns the first parent, or null for a commit without parents. */
	public CommitGraphNode getFirstParent() {
		if (parents.isEmpty()) {
			return null;
		}
		return parents.get(0);
	}

	/** Returns the branch label, or null. */
	public String getBranchName() {
		return branchName;
	}

	/** Sets the branch label; null removes it. */
	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}

	/** Whether the node is labeled. */
	public boolean hasBranchNameSet() {
		return branchName != null;
	}

	/** Whether the node is labeled with another branch than the given one. */
	public boolean hasDifferentBranchNameSet(String branchName) {
		// An unlabeled node is never "different". A labeled node counts as different from a null
		// argument.
		return hasBranchNameSet() && !this.branchName.equals(branchName);
	}
}
