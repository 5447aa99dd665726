package org.conqat.engine.index.repository;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.conqat.engine.commons.ConQATProcessorBase;
import org.conqat.engine.index.shared.RepositoryException;

/**
 * Stand-in for the engine's change retriever step: reads the revisions of a repository, oldest first, with the paths
 * each changed, and keeps them for the host.
 */
public abstract class RepositoryChangeRetrieverBase extends ConQATProcessorBase {

	/** The changed paths by revision, oldest revision first. */
	private final Map<String, List<String>> changes = new LinkedHashMap<>();

	/** Creates the connection to the repository. */
	protected abstract IRepositoryConnection createRepositoryConnection() throws RepositoryException;

	@Override
	public Object process() throws RepositoryException {
		try (IRepositoryConnection connection = createRepositoryConnection()) {
			for (String revision : connection.getRevisions()) {
				changes.put(revision, connection.getChangedPaths(revision));
			}
		}
		return null;
	}

	/** Returns the changed paths by revision, oldest revision first. */
	public Map<String, List<String>> getChanges() {
		return changes;
	}
}
