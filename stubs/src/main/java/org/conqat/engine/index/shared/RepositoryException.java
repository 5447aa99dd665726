package org.conqat.engine.index.shared;

import org.conqat.engine.core.core.ConQATException;

/** Stand-in for the engine's exception for a repository that cannot be read. */
public class RepositoryException extends ConQATException {

	private static final long serialVersionUID = 1L;

	/** Constructor. */
	public RepositoryException(String message, Throwable cause) {
		super(message, cause);
	}
}
