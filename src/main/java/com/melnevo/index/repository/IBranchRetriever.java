package com.melnevo.index.repository;

import java.util.Set;

import org.conqat.engine.index.accounts.ExternalCredentials;
import org.conqat.engine.index.configuration.instance.ConnectorConfiguration;
import org.conqat.engine.service.error.ServiceException;

/** Lists the branches of a connector's repository, for the preview shown while a project is configured. */
public interface IBranchRetriever {

	/** Returns the names of the branches of the repository that the credentials and the configuration point at. */
	Set<String> fetchBranches(boolean projectExists, String username, ExternalCredentials credentials,
			ConnectorConfiguration connectorConfiguration) throws ServiceException;
}
