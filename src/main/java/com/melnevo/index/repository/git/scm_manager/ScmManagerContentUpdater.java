/*
 * Processor that checks out revisions of an SCM Manager Git repository to the local file system.
 * The base class performs the checkout, and this subclass only supplies the connection built from
 * its connector parameter object.
 */
package com.melnevo.index.repository.git.scm_manager;

import org.conqat.engine.core.core.AConQATParameterObject;
import org.conqat.engine.core.core.AConQATProcessor;
import org.conqat.engine.index.repository.IRepositoryConnection;
import org.conqat.engine.index.repository.RepositoryContentUpdaterBase;
import org.conqat.engine.index.shared.RepositoryException;

/**
 * Checks out revisions from a repository's VCS to local file system.
 */
@AConQATProcessor
public class ScmManagerContentUpdater extends RepositoryContentUpdaterBase {

	/** The repository connector */
	@AConQATParameterObject
	public ScmManagerRepositoryConnector connector = new ScmManagerRepositoryConnector();

	/** {@inheritDoc} */
	protected IRepositoryConnection createRepositoryConnection() throws RepositoryException {
		// Delegates to the connector, so the connection follows the parameters configured on it.
		return connector.createConnection();
	}
}
