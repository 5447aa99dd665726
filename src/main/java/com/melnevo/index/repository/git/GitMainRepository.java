package com.melnevo.index.repository.git;

import java.io.IOException;
import java.util.Collection;

import org.conqat.engine.index.shared.RepositoryException;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;

/** The Git repository that is analyzed, read through JGit. */
public class GitMainRepository {

	/** The JGit repository. */
	private final Repository repository;

	/** Constructor. */
	public GitMainRepository(Repository repository) {
		this.repository = repository;
	}

	/** Returns the JGit repository. */
	public Repository getRepository() {
		return repository;
	}

	/** Returns the refs of all local and remote-tracking branches. */
	public Collection<Ref> getAllBranches() throws RepositoryException {
		try {
			// Remote-tracking refs keep their remote in the name, such as
			// refs/remotes/origin/main. A branch can therefore appear both locally and remotely.
			return repository.getRefDatabase().getRefsByPrefix(Constants.R_HEADS, Constants.R_REMOTES);
		} catch (IOException e) {
			throw new RepositoryException("Unable to read the branches of " + repository.getDirectory(), e);
		}
	}
}
