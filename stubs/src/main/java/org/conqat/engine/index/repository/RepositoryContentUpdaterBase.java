package org.conqat.engine.index.repository;

import java.io.File;

import org.conqat.engine.commons.ConQATProcessorBase;
import org.conqat.engine.core.core.AConQATFieldParameter;
import org.conqat.engine.index.shared.RepositoryException;

/** Stand-in for the engine's content updater step: checks out a revision of a repository into a temporary folder. */
public abstract class RepositoryContentUpdaterBase extends ConQATProcessorBase {

	/** The revision to check out. */
	@AConQATFieldParameter(parameter = "revision", attribute = "value")
	public String revision;

	/** The folder the revision was checked out to. */
	private File directory;

	/** Creates the connection to the repository. */
	protected abstract IRepositoryConnection createRepositoryConnection() throws RepositoryException;

	@Override
	public Object process() throws RepositoryException {
		directory = getProcessorInfo().getTempFile("checkout", "");
		try (IRepositoryConnection connection = createRepositoryConnection()) {
			connection.checkout(revision, directory);
		}
		return null;
	}

	/** Returns the folder the revision was checked out to. */
	public File getDirectory() {
		return directory;
	}
}
