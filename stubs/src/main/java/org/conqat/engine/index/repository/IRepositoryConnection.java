package org.conqat.engine.index.repository;

import java.io.File;
import java.util.List;

import org.conqat.engine.index.shared.RepositoryException;

/** Stand-in for the engine's connection to a version control repository; closing it frees what it holds. */
public interface IRepositoryConnection extends AutoCloseable {

	/** Returns the revisions of the repository's main line, oldest first. */
	List<String> getRevisions() throws RepositoryException;

	/** Returns the paths that the revision added, changed or deleted. */
	List<String> getChangedPaths(String revision) throws RepositoryException;

	/** Writes the files of the revision into the directory. */
	void checkout(String revision, File directory) throws RepositoryException;

	@Override
	void close() throws RepositoryException;
}
