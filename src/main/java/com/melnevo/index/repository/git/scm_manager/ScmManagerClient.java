/*
 * Talks to an SCM Manager server's version 2 REST API over HTTP for repository lookup, branch
 * heads, open pull requests with their parsed diffs and comments, CI statuses, a findings badge
 * and a plugin configuration entry. Each public method builds a URL from the normalized base URL,
 * the fixed API prefix and path segments, then hands the request to one of three private helpers.
 * Each helper first adds the Basic authentication header computed once in the constructor. GET
 * replies are parsed into a given type, and PUT and POST bodies are serialized from a small object
 * with an explicit content type. The instance fields are final and set only in the constructor.
 */
package com.melnevo.index.repository.git.scm_manager;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melnevo.core.authenticate.github.GithubMachineManClient;
import com.melnevo.index.repository.git.bitbucket.BitbucketUtils;
import com.melnevo.index.repository.git.scm_manager.data.ScmManagerCiStatus;
import com.melnevo.index.repository.git.scm_manager.data.ScmManagerDiff;
import com.melnevo.index.repository.git.scm_manager.data.ScmManagerPullRequestComments;
import com.melnevo.index.repository.git.scm_manager.data.ScmManagerPullRequests;
import com.melnevo.index.repository.git.scm_manager.data.ScmManagerRepository;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Optional;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.conqat.engine.core.core.IConQATParameterObject;
import org.conqat.engine.index.accounts.ExternalCredentials;
import org.conqat.engine.service.shared.client.ServiceCallException;
import org.conqat.lib.commons.collections.CollectionUtils;
import org.conqat.lib.commons.string.StringUtils;

/**
 * Represents an SCM Manager client that allows to send create, read, update and delete HTTP requests
 * to an SCM Manager server.
 */
public class ScmManagerClient implements IConQATParameterObject {

    /**
     * Appended straight after the base URL, so with base "base/" a repository lookup becomes
     * "base/scm/api/v2/repositories/" followed by the name.
     */
    private static final String API_URI = "scm/api/v2/";
    @JsonProperty("baseUrl")
    private final String baseUrl;
    /**
     * Base64 of "username:password", fixed at construction and sent as the Basic authentication
     * value on every request.
     */
    @JsonProperty("accessToken")
    private final String accessToken;

    /**
     * Takes the server address, username and password from the stored credentials.
     */
    public ScmManagerClient(ExternalCredentials externalCredentials) {
        this(externalCredentials.uri, externalCredentials.username, externalCredentials.password);
    }

    public ScmManagerClient(String baseUrl, String username, String password) {
        // A trailing slash is required here because every request URL concatenates API_URI
        // directly after the base.
        this.baseUrl = StringUtils.ensureEndsWith(baseUrl, "/");
        this.accessToken = Base64.encodeBase64String((username + ":" + password).getBytes());
    }

    /**
     * The empty case comes from the parsed repository record, while transport and status problems
     * surface as ServiceCallException. The name is appended without encoding, so a slash in it
     * becomes a path separator.
     */
    public Optional<String> getRepositoryHttpCloneUrl(String repositoryName) throws ServiceCallException {
        HttpGet request = new HttpGet(baseUrl + API_URI + "repositories/" + repositoryName);
        return executeAndParseGetRequest(request, ScmManagerRepository.class, "application/vnd.scmm-repository+json;v=2")
            .getCloneUrl();
    }

    public ScmManagerPullRequests.PullRequest getPullRequest(long pullRequestId, String repositoryName) throws ServiceCallException {
        HttpGet request = new HttpGet(baseUrl + API_URI + "melnevo/pull-request/" + repositoryName + "/" + pullRequestId);
        return executeAndParseGetRequest(request, ScmManagerPullRequests.PullRequest.class, "application/vnd.scmm-melnevoPullRequest+json;v=2");
    }

    public void putCiStatus(ScmManagerCiStatus.CiStatus status, String repositoryName, long pullRequestId) throws ServiceCallException {
        // The status is addressed by its type and name in the path, so putting a status with the
        // same type and name again targets the same resource.
        HttpPut putRequest = new HttpPut(baseUrl + API_URI + "ci/" + repositoryName + "/pullrequest/" + pullRequestId + "/" + status.getType() + "/" + status.getName());
        executePutOrPostRequest(putRequest, status, "application/vnd.scmm-cistatus+json;v=2");
    }

    public void putMelnevoInstanceUrl(String melnevoUrl, String repositoryName) throws ServiceCallException {
        HttpPut putRequest = new HttpPut(baseUrl + API_URI + "melnevo/configuration/" + repositoryName);
        // The body is a JSON object whose only field is "url", built by the nested holder class.
        executePutOrPostRequest(putRequest, new MelnevoPluginUrl(melnevoUrl), "application/json");
    }

    public void updateFindingsBadge(long pullRequestId, String repositoryName, String badgeAsMarkdown) throws ServiceCallException {
        HttpPut request = new HttpPut(baseUrl + API_URI + "melnevo/pull-request/" + repositoryName + "/" + pullRequestId + "/findings");
        executePutOrPostRequest(request, new FindingsBadge(badgeAsMarkdown), "application/vnd.scmm-melnevoFindings+json;v=2");
    }

    public List<ScmManagerPullRequests.PullRequest> getOpenPullRequests(String repositoryName) throws ServiceCallException {
        // Only open pull requests are requested, and the server applies that filter through the
        // query string.
        HttpGet request = new HttpGet(baseUrl + API_URI + "melnevo/pull-request/" + repositoryName + "?status=OPEN");
        return executeAndParseGetRequest(request, ScmManagerPullRequests.PullRequests.class, "application/vnd.scmm-melnevoPullRequest+json;v=2").getPullRequests();
    }

    public List<ScmManagerPullRequests.PullRequest> getOpenPullRequestsForSourceBranch(String repositoryName, String sourceBranch) throws ServiceCallException {
        // The branch filter runs locally after all open pull requests of the repository are
        // fetched. It compares source branch names with exact, case-sensitive equality, and no
        // match yields an empty list.
        List<ScmManagerPullRequests.PullRequest> openPullRequests = getOpenPullRequests(repositoryName);
        return CollectionUtils.filter(openPullRequests, pullRequest -> pullRequest.getSourceBranch().equals(sourceBranch));
    }

    public String getLatestCommitOnBranch(String repositoryName, String branchName) throws ServiceCallException {
        HttpGet request = new HttpGet(baseUrl + API_URI + "repositories/" + repositoryName + "/branches/" + branchName);
        // Only the revision field of the branch record is read and returned.
        BranchRevision branch = executeAndParseGetRequest(request, BranchRevision.class, "application/vnd.scmm-branch+json;v=2");
        return branch.revision;
    }

    public ScmManagerDiff.Diff getPullRequestDiff(String repositoryName, String sourceBranch, String targetBranch) throws ServiceCallException {
        // Requests the parsed diff of changes incoming from the source branch into the target
        // branch, with the source branch before the target branch in the path.
        HttpGet request = new HttpGet(baseUrl + API_URI + "repositories/" + repositoryName + "/incoming/" + sourceBranch + "/" + targetBranch + "/diff/parsed");
        return executeAndParseGetRequest(request, ScmManagerDiff.Diff.class, "application/vnd.scmm-diffParsed+json;v=2");
    }

    public List<ScmManagerPullRequestComments.PullRequestComment> getPullRequestComments(String repositoryName, long pullRequestId) throws ServiceCallException {
        HttpGet request = new HttpGet(baseUrl + API_URI + "melnevo/pull-request/comments/" + repositoryName + "/" + pullRequestId);
        return executeAndParseGetRequest(request, ScmManagerPullRequestComments.PullRequestComments.class, "application/vnd.scmm-melnevoPullRequest+json;v=2").getComments();
    }

    public void postPullRequestComment(String repositoryName, long pullRequestId, ScmManagerPullRequestComments.PullRequestComment comment) throws ServiceCallException {
        HttpPost request = new HttpPost(baseUrl + API_URI + "melnevo/pull-request/comments/" + repositoryName + "/" + pullRequestId);
        executePutOrPostRequest(request, comment, "application/vnd.scmm-melnevoPullRequest+json;v=2");
    }

    public void deletePullRequestComment(String repositoryName, long pullRequestId, String commentId) throws ServiceCallException {
        HttpDelete request = new HttpDelete(baseUrl + API_URI + "melnevo/pull-request/comments/" + repositoryName + "/" + pullRequestId + "/" + commentId);
        // Delete requests carry no body and no content type, only the authentication header.
        processDeleteRequest(request);
    }

    private void setBasicAuthenticationHeader(HttpRequestBase request) {
        request.setHeader("Authorization", "Basic " + accessToken);
    }

    /**
     * Shared by every GET call. It adds authentication, then has the shared request executor
     * expect status 200 and parse the reply into expectedType for the given content type.
     */
    private <T> T executeAndParseGetRequest(HttpRequestBase request, Class<T> expectedType, String responseContentType) throws ServiceCallException {
        setBasicAuthenticationHeader(request);
        return GithubMachineManClient.executeAndParseRequest(request, HttpStatus.SC_OK, expectedType, null, responseContentType);
    }

    private void processDeleteRequest(HttpDelete deleteRequest) throws ServiceCallException {
        setBasicAuthenticationHeader(deleteRequest);
        BitbucketUtils.executeDeleteRequest(deleteRequest);
    }

    private void executePutOrPostRequest(HttpEntityEnclosingRequestBase request, Object objectToSerialize, String contentType) throws ServiceCallException {
        // Each caller passes its own vendor media type, or plain JSON for the configuration entry.
        request.setHeader("Content-Type", contentType);
        setBasicAuthenticationHeader(request);
        try {
            BitbucketUtils.executePutOrPostRequest(request, objectToSerialize);
        } catch (UnsupportedEncodingException e) {
            // An encoding failure while serializing the body is rewrapped, so callers handle a
            // single checked exception type.
            throw new ServiceCallException(e.getMessage(), e);
        }
    }

    /**
     * Serialized as the request body {"url": ...} for the configuration endpoint.
     */
    private static class MelnevoPluginUrl {
        @JsonProperty("url")
        private final String url;

        private MelnevoPluginUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Serialized as {"content": ...}, which carries the badge markdown.
     */
    private static class FindingsBadge {

        @JsonProperty("content")
        private final String content;

        private FindingsBadge(String content) {
            this.content = content;
        }
    }

    /**
     * Receiving type for branch lookups, filled from the "revision" property of the reply.
     */
    private static class BranchRevision {

        @JsonProperty("revision")
        private String revision;
    }
}
