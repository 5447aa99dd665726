package com.melnevo.index.repository.git.labeling;

import org.conqat.engine.index.shared.RepositoryException;

/** Labels the commits of a commit graph with the branch they most likely belong to. */
public interface IBranchLabeler {

	/** Sets the branch label of the commits. */
	void setBranchLabelsForCommits() throws RepositoryException;

	/** Returns the branch name that a name found in the repository (e.g. "origin/feature") stands for. */
	String lookupBranchName(String branchName);
}
