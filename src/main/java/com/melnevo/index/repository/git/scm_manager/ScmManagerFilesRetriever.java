/*
 * Lists the files of an SCM Manager repository for a preview. The clone URL is looked up through
 * the server API, using the repository name stored in the connector configuration. That URL is
 * converted to a URI and passed, with the credentials and server options, to a shared Git helper
 * that reads the files. The static URL lookup is also used by the branch retriever in this
 * package.
 */
package com.melnevo.index.repository.git.scm_manager;

import com.melnevo.index.repository.IFilesRetriever;
import com.melnevo.index.repository.git.GitPreviewUtils;
import com.melnevo.index.repository.git.common.WebHookBasedGitRepositoryConnectorDescriptorBase;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;

import org.conqat.engine.index.accounts.ExternalCredentials;
import org.conqat.engine.index.configuration.instance.ConnectorConfiguration;
import org.conqat.engine.index.option.ServerOptionIndex;
import org.conqat.engine.index.shared.RepositoryException;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.engine.service.error.BadRequestException;
import org.conqat.engine.service.error.ServiceException;
import org.conqat.engine.service.shared.client.ServiceCallException;
import org.conqat.lib.commons.net.UrlUtils;
import org.eclipse.jgit.api.errors.GitAPIException;

/** Retrieves the files of a repository for the SCM Manager connector. */
public class ScmManagerFilesRetriever implements IFilesRetriever {

    /**
     * Server options passed on to the Git helper on every fetch.
     */
    private final ServerOptionIndex serverOptionIndex;

    public ScmManagerFilesRetriever(ServerOptionIndex serverOptionIndex) {
        this.serverOptionIndex = serverOptionIndex;
    }

    @Override
    public Collection<String> fetchFiles(boolean projectExists, String username, ExternalCredentials credentials,
            ConnectorConfiguration connectorConfiguration, String projectId)
            throws ServiceException, ServiceCallException {
        try {
            String repoUrl = getRepositoryUrl(connectorConfiguration, credentials);
            URI location = UrlUtils.convertUriFromUrl(repoUrl);
            return GitPreviewUtils.retrieveFilesFromGit(location, connectorConfiguration, projectId, serverOptionIndex, credentials);
        } catch (RepositoryException | StorageException | URISyntaxException | IOException | GitAPIException e) {
            // URL conversion, storage, I/O and Git failures are all reported as a bad request with
            // the original message. A failed clone-URL lookup is not caught here and propagates as
            // ServiceCallException.
            throw new BadRequestException(e.getMessage(), e);
        }
    }

    /**
     * Retrieve the repository URL to clone from the SCM Manager API.
     */
    protected static String getRepositoryUrl(ConnectorConfiguration connectorConfiguration, ExternalCredentials credentials) throws ServiceCallException {
        // The repository name comes from the generic repository-name option, and a new client is
        // built from the credentials' URI, username and password on each lookup.
        String repositoryName = connectorConfiguration.getOptionValue(
                WebHookBasedGitRepositoryConnectorDescriptorBase.REPOSITORY_NAME_OPTION);
        ScmManagerClient client = new ScmManagerClient(credentials);
        // An absent clone URL becomes a ServiceCallException that names the repository.
        return client.getRepositoryHttpCloneUrl(repositoryName)
                .orElseThrow(() -> new ServiceCallException(
                        "Could not retrieve clone URL for repository: " + repositoryName));
    }
}
