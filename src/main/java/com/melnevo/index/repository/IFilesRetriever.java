package com.melnevo.index.repository;

import java.util.Collection;

import org.conqat.engine.index.accounts.ExternalCredentials;
import org.conqat.engine.index.configuration.instance.ConnectorConfiguration;
import org.conqat.engine.service.error.ServiceException;
import org.conqat.engine.service.shared.client.ServiceCallException;

/** Lists the files of a connector's repository, for the preview shown while a project is configured. */
public interface IFilesRetriever {

	/** Returns the paths of the files of the repository that the credentials and the configuration point at. */
	Collection<String> fetchFiles(boolean projectExists, String username, ExternalCredentials credentials,
			ConnectorConfiguration connectorConfiguration, String projectId)
			throws ServiceException, ServiceCallException;
}
