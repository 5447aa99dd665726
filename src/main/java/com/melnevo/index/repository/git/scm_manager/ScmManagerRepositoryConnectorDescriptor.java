/*
 * Describes the SCM Manager Git connector and names the processors it uses for pull request
 * synchronization, change retrieval, content updates and pull request annotation. During init it
 * checks the repository name and builds a client from the configured server URL and account. It
 * then replaces the URL with the repository's clone URL fetched from the server. Hook setup writes
 * this server's base URL into the repository's plugin configuration through the client created in
 * init, so init has to run first.
 */
package com.melnevo.index.repository.git.scm_manager;

import com.melnevo.core.options.BaseUrlOption;
import com.melnevo.index.repository.git.common.CommitVotingTriggerBase;
import com.melnevo.index.repository.git.common.WebHookBasedGitRepositoryConnectorDescriptorBase;
import com.melnevo.index.repository.git.github.GitHubClientHelper;

import java.io.UnsupportedEncodingException;

import org.conqat.engine.core.core.IConQATProcessor;
import org.conqat.engine.index.configuration.ProjectConfigurationException;
import org.conqat.engine.index.configuration.model.ConfigurationInitializationContext;
import org.conqat.engine.index.configuration.model.ERepositoryConnector;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.engine.service.shared.client.ServiceCallException;

/**
 * {@link RepositoryConnectorDescriptor} for connecting to Git repositories hosted by SCM Manager.
 */
public class ScmManagerRepositoryConnectorDescriptor extends WebHookBasedGitRepositoryConnectorDescriptorBase {

    public static final String SCM_MANAGER_HOOK_END_POINT = "api/scm-manager/web-hook";
    private ScmManagerClient client;

    public ScmManagerRepositoryConnectorDescriptor() {
        super(ERepositoryConnector.SCM_MANAGER);
        // The findings badge position option is hidden for this connector.
        hideOption("Findings badge position");
    }

    @Override
    public void init(ConfigurationInitializationContext context) throws ProjectConfigurationException {
        super.init(context);
        // Called only for the exception it may raise through the given constructor, and its return
        // value is discarded.
        GitHubClientHelper.splitRepositoryName(repositoryName, ProjectConfigurationException::new);
        client = new ScmManagerClient(url, username, password);
        try {
            // From here on, url holds the clone URL rather than the server address the client was
            // built with. A repository with no clone URL, or a failed API call, fails
            // configuration.
            url = client.getRepositoryHttpCloneUrl(getRepositoryName()).orElseThrow(
                    () -> new ProjectConfigurationException("Could not retrieve clone URL for repository: " + repositoryName));
        } catch (ServiceCallException e) {
            throw new ProjectConfigurationException(e);
        }
    }

    public String getName() {
        return ERepositoryConnector.SCM_MANAGER.getReadableName();
    }

    @Override
    protected void ensureHookIsConfigured() throws StorageException, UnsupportedEncodingException, ServiceCallException {
        // Instead of registering a web hook, the SCM Manager plugin is told this Melnevo
        // instance's base URL.
        client.putMelnevoInstanceUrl(BaseUrlOption.getBaseUrl(serverOptionIndex), getRepositoryName());
    }

    @Override
    protected Class<? extends IConQATProcessor> getPullRequestSynchronizerClass() {
        return ScmManagerMergeRequestSynchronizer.class;
    }

    @Override
    protected String getChangeRetrieverBlockName() {
        return ScmManagerChangeRetriever.class.getName();
    }

    @Override
    protected Class<? extends CommitVotingTriggerBase<?>> getMergeRequestAnnotationTriggerClass() {
        return ScmManagerMergeRequestAnnotationTrigger.class;
    }

    @Override
    protected String getContentUpdaterBlockName() {
        return ScmManagerContentUpdater.class.getName();
    }
}
