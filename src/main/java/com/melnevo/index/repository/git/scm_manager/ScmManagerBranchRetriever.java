/*
 * Lists the branch names of a repository hosted on an SCM Manager server. The clone URL is first
 * looked up through the server's REST API, then the branches are read from that URL with Git,
 * using the same username and password.
 */
package com.melnevo.index.repository.git.scm_manager;

import com.melnevo.index.repository.IBranchRetriever;
import com.melnevo.index.repository.git.GitBranchRetriever;

import java.util.Set;

import org.conqat.engine.index.accounts.ExternalCredentials;
import org.conqat.engine.index.configuration.instance.ConnectorConfiguration;
import org.conqat.engine.service.error.BadRequestException;
import org.conqat.engine.service.error.ServiceException;
import org.conqat.engine.service.shared.client.ServiceCallException;
import org.eclipse.jgit.api.errors.GitAPIException;

/** Retrieve branches of an SCM Manager Git repository (via the Git API). */
public class ScmManagerBranchRetriever implements IBranchRetriever {

    @Override
    public Set<String> fetchBranches(boolean projectExists, String username, ExternalCredentials credentials,
            ConnectorConfiguration connectorConfiguration) throws ServiceException {
        try {
            String repoUrl = ScmManagerFilesRetriever.getRepositoryUrl(connectorConfiguration, credentials);
            return GitBranchRetriever.getGitBranches(repoUrl, credentials.username, credentials.password);
        } catch (GitAPIException | ServiceCallException e) {
            // Both a Git failure and a failed URL lookup, including a repository with no clone
            // URL, reach the caller as one bad-request error that carries the original message.
            throw new BadRequestException(e.getMessage(), e);
        }
    }
}
