/*
 * Runs the repository connector's jobs against an in-process server whose data tree is JSON and
 * whose repository is a JGit repository in a temporary directory. setUp writes the Git history,
 * starts the server, and stores the account credentials under the key "scm" and the base URL
 * option in the host's global storage. setUpConnector has to init the descriptor with that storage
 * before configureProject; the resulting triggers are used by position: 0 retrieves changes, 1
 * checks out a revision, 2 synchronizes pull requests and 3 annotates them. Each test reads its
 * results back from the host's indexes or from the server's live data tree.
 */
package com.melnevo.index.repository.git.scm_manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.conqat.engine.commons.findings.location.TextRegionLocation;
import org.conqat.engine.index.accounts.ExternalCredentials;
import org.conqat.engine.index.accounts.ExternalCredentialsIndex;
import org.conqat.engine.index.configuration.ProjectConfigurationException;
import org.conqat.engine.index.configuration.instance.ConnectorConfiguration;
import org.conqat.engine.index.configuration.model.ConfigurationInitializationContext;
import org.conqat.engine.index.configuration.project.ProjectCreationProxy;
import org.conqat.engine.index.configuration.project.TriggerBuilder;
import org.conqat.engine.index.option.ServerOptionIndex;
import org.conqat.engine.index.shared.CommitDescriptor;
import org.conqat.engine.index.shared.TrackedFinding;
import org.conqat.engine.persistence.index.schema.SchemaAwareStorageSystem;
import org.conqat.engine.service.error.BadRequestException;
import org.conqat.engine.service.shared.client.ServiceCallException;
import org.conqat.lib.commons.collections.PairList;
import org.eclipse.jgit.api.Git;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.melnevo.commons.links.MelnevoCommitLinkProvider;
import com.melnevo.core.options.BaseUrlOption;
import com.melnevo.example.Host;
import com.melnevo.index.comments.IReviewComment;
import com.melnevo.index.merge_request.MergeRequest;
import com.melnevo.index.merge_request.MergeRequestAnnotationInput;
import com.melnevo.index.merge_request.MergeRequestIndex;
import com.melnevo.index.repository.git.common.CommitVotingTriggerBase.SchedulingParameters;

import sonia.scm.ScmManagerServer;

/** Runs the SCM-Manager connector's jobs against the SCM-Manager stand-in. */
class ScmManagerConnectorTest {

	/** The repository on the server. */
	private static final String REPOSITORY = "acme/shop";

	/** The Git repository behind the server's clone URL. */
	@TempDir
	File directory;

	/** The server. */
	private ScmManagerServer server;

	/** The host. */
	private Host host;

	/** The credentials of the Melnevo account on the server. */
	private ExternalCredentials credentials;

	/** The connector's configuration. */
	private ConnectorConfiguration connector = configuration(REPOSITORY);

	/** Creates the Git repository (main: Shop.java, then README; feature adds line 2 to Shop.java) and the server. */
	@BeforeEach
	void setUp() throws Exception {
		// The Git handle is closed after the history is written; the server later reads the
		// repository from the directory on its own.
		try (Git git = Git.init().setDirectory(directory).setInitialBranch("main").call()) {
			commit(git, "Shop.java", "class Shop {\n}\n");
			git.checkout().setName("feature").setCreateBranch(true).call();
			commit(git, "Shop.java", "class Shop {\n\tint items;\n}\n");
			git.checkout().setName("main").call();
			commit(git, "README", "Shop\n");
		}
		// Pull request 1 is open and 2 is merged; pull request 1 already has one comment by the
		// connector's own account and one by another user.
		ObjectNode data = (ObjectNode) new ObjectMapper().readTree("""
				{ "users": { "melnevo": "secret", "alice": "pw" }, "repositories": { "acme/shop": {
				  "pullRequests": [ { "id": 1, "source": "feature", "target": "main", "status": "OPEN" },
				    { "id": 2, "source": "old", "target": "main", "status": "MERGED" } ],
				  "comments": { "1": [ { "id": "a", "author": { "id": "melnevo" }, "comment": "old" },
				    { "id": "b", "author": { "id": "alice" }, "comment": "by hand" } ] } } } }""");
		// The "directory" entry is what the server offers as the clone location; the last test
		// removes it to make clone URL lookup fail.
		repository(data).put("directory", directory.getPath());
		server = ScmManagerServer.start(data);
		host = new Host();
		credentials = new ExternalCredentials(server.getUrl(), "melnevo", "secret");
		SchemaAwareStorageSystem global = host.getIndexLayer().openGlobalStorageSystem();
		// The key "scm" has to match the "Account" option set by configuration.
		global.openIndex(ExternalCredentialsIndex.class, null).setValues(new PairList<>(Map.of("scm", credentials)));
		// The base URL shows up both in the repository configuration written during setup and in
		// the links of the findings summary.
		global.openIndex(ServerOptionIndex.class, null)
				.setValues(new PairList<>(Map.of(BaseUrlOption.NAME, "https://melnevo.test/")));
	}

	/** Stops the server. */
	@AfterEach
	void tearDown() {
		server.close();
	}

	@Test
	void connectorSetupTakesCloneUrlAndTellsBaseUrl() throws Exception {
		ScmManagerRepositoryConnectorDescriptor descriptor = new ScmManagerRepositoryConnectorDescriptor();
		List<TriggerBuilder> triggers = setUpConnector(descriptor);
		// The trigger's repository URL is the clone location, which here is the URI of the local
		// Git directory.
		assertEquals(List.of(directory.toURI().toString()), triggers.get(0).getBlockParameters().get("repository.url"));
		// Setting up the connector writes the base URL into the repository configuration on the
		// server.
		assertEquals("https://melnevo.test/", repository(server.getData()).path("configuration").path("url").asText());
		assertEquals(Set.of("Account", "Repository name"), descriptor.getOptions());
	}

	@Test
	void previewsBranchesAndFiles() throws Exception {
		assertEquals(Set.of("feature", "main"),
				new ScmManagerBranchRetriever().fetchBranches(false, "admin", credentials, connector));
		// The listing shows both files, which matches the head of main, where README was added
		// after Shop.java.
		assertEquals(List.of("README", "Shop.java"), List.copyOf(new ScmManagerFilesRetriever(null).fetchFiles(false,
				"admin", credentials, connector, Host.PROJECT_ID)));
	}

	@Test
	void retrievesChangesAndChecksOutRevision() throws Exception {
		List<TriggerBuilder> triggers = setUpConnector(new ScmManagerRepositoryConnectorDescriptor());
		Map<String, List<String>> changes = ((ScmManagerChangeRetriever) host.run(triggers.get(0))).getChanges();
		// The changes are keyed by revision and list the changed paths; only the two main commits
		// appear, the Shop.java commit before the README commit.
		assertEquals(List.of(List.of("Shop.java"), List.of("README")), List.copyOf(changes.values()));

		// The first key is the Shop.java commit, so the checkout shows the state before README was
		// added.
		triggers.get(1).addBlockParameter("revision.value", changes.keySet().iterator().next());
		File checkout = ((ScmManagerContentUpdater) host.run(triggers.get(1))).getDirectory();
		assertEquals(List.of("Shop.java"), List.of(checkout.list()));
		assertEquals("class Shop {\n}\n", Files.readString(checkout.toPath().resolve("Shop.java")));
	}

	@Test
	void synchronizesOpenPullRequestsOnly() throws Exception {
		MergeRequestIndex index = host.index(MergeRequestIndex.class);
		// Pull request 3 is not on the server, and the sync removes it from the index.
		index.setValues(new PairList<>(Map.of("3", new MergeRequest(3, "closed", "main"))));
		host.run(setUpConnector(new ScmManagerRepositoryConnectorDescriptor()).get(2));
		// Only the open pull request 1 remains; the merged pull request 2 is never added.
		assertEquals(List.of("1"), List.copyOf(index.getAllKeys()));
		assertEquals("feature", index.getValue("1").sourceBranch);
	}

	@Test
	void annotatesPullRequestAndReplacesOwnComments() throws Exception {
		annotate(finding("f1", "Public class attribute", 2), finding("f2", "Missing Interface Comment", 1));
		JsonNode repository = repository(server.getData());
		assertEquals("FAILURE", repository.path("ciStatus").path("1").path("melnevo/findings").path("status").asText());
		// The summary counts two added and no removed findings; its link uses the base URL and the
		// commit feature at 5 from the link provider.
		assertEquals("**Melnevo findings:** [+2 / -0](https://melnevo.test/activity.html#details/example/?t=feature:5)",
				repository.path("findings").path("1").asText());
		JsonNode comments = repository.path("comments").path("1");
		// the old Melnevo comment is deleted, alice's stays; f2 stands on a line the pull request does not add
		assertEquals(2, comments.size());
		assertEquals("alice", comments.get(0).path("author").path("id").asText());
		assertEquals("melnevo", comments.get(1).path("author").path("id").asText());
		assertEquals(2, comments.get(1).path("location").path("newLineNumber").asInt());
	}

	@Test
	void failsWithoutCloneLinkOrCredentialsButNotForOneRejectedComment() throws Exception {
		// Annotating with no findings still runs the trigger, so the connector's old comment is
		// gone and only the other user's comment is left at index 0.
		ScmManagerMergeRequestAnnotationTrigger trigger = annotate();
		SchedulingParameters parameters = new SchedulingParameters(connector, null);
		// The empty comment and "second" are posted together; "second" ends up at index 1, so one
		// rejected comment does not stop the rest.
		trigger.addInlineComments(parameters, input(), List.of(comment(""), comment("second")));
		assertEquals("second", repository(server.getData()).path("comments").path("1").get(1).path("comment").asText());

		// A wrong password makes the client call fail with ServiceCallException.
		assertThrows(ServiceCallException.class,
				() -> new ScmManagerClient(server.getUrl(), "melnevo", "wrong").getOpenPullRequests(REPOSITORY));
		repository(server.getData()).remove("directory");
		BadRequestException exception = assertThrows(BadRequestException.class,
				() -> new ScmManagerBranchRetriever().fetchBranches(false, "admin", credentials, connector));
		// The branch retriever wraps the clone URL failure, and the original message is kept in
		// the cause.
		assertEquals("Could not retrieve clone URL for repository: acme/shop", exception.getCause().getMessage());
		assertThrows(ProjectConfigurationException.class,
				() -> setUpConnector(new ScmManagerRepositoryConnectorDescriptor()));
		// A repository name the server does not know makes project setup fail as well.
		connector = configuration("shop");
		assertThrows(ProjectConfigurationException.class,
				() -> setUpConnector(new ScmManagerRepositoryConnectorDescriptor()));
	}

	/** Initializes the connector and sets up the project, returning the triggers. */
	private List<TriggerBuilder> setUpConnector(ScmManagerRepositoryConnectorDescriptor descriptor)
			throws ProjectConfigurationException {
		// init has to come before configureProject, because the descriptor reads the account and
		// the repository from the storage and the configuration passed here.
		descriptor.init(new ConfigurationInitializationContext(host.getIndexLayer().openGlobalStorageSystem(),
				connector));
		ProjectCreationProxy proxy = new ProjectCreationProxy();
		descriptor.configureProject(proxy);
		return proxy.getTriggers();
	}

	/** Annotates pull request 1 with the added findings through the project's annotation trigger. */
	private ScmManagerMergeRequestAnnotationTrigger annotate(TrackedFinding... addedFindings) throws Exception {
		// The host runs trigger 3, and vote is then called directly with a link provider for
		// feature at commit 5.
		ScmManagerMergeRequestAnnotationTrigger trigger = (ScmManagerMergeRequestAnnotationTrigger) host
				.run(setUpConnector(new ScmManagerRepositoryConnectorDescriptor()).get(3));
		MelnevoCommitLinkProvider linkProvider = new MelnevoCommitLinkProvider("https://melnevo.test/",
				Host.PROJECT_ID, new CommitDescriptor("feature", 5));
		trigger.vote(host.getIndexLayer(), new SchedulingParameters(connector, linkProvider), input(addedFindings));
		return trigger;
	}

	/** Returns the annotation input of pull request 1 with the added findings. */
	private static MergeRequestAnnotationInput input(TrackedFinding... addedFindings) {
		// Pull request 1 from feature into main at commit feature 5, with the given added findings
		// and an empty second list.
		return new MergeRequestAnnotationInput(new MergeRequest(1, "feature", "main"),
				new CommitDescriptor("feature", 5), List.of(addedFindings), List.of());
	}

	/** Returns a finding of the type in Shop.java on the line. */
	private static TrackedFinding finding(String id, String type, int line) {
		// The finding's location covers only the given line of Shop.java; the type is used both as
		// the finding's type and in its "Code:" id.
		return new TrackedFinding(id, "Code:" + type, "Code", type,
				new TextRegionLocation("Shop.java", "Shop.java", -1, -1, line, line));
	}

	/** Returns a review comment with the text on line 2 of Shop.java. */
	private static IReviewComment comment(String text) {
		return new IReviewComment() {

			@Override
			public String getUniformPath() {
				return "Shop.java";
			}

			@Override
			public int getLine() {
				return 2;
			}

			@Override
			public String getMarkdownText() {
				return text;
			}
		};
	}

	/** Returns the configuration of an SCM-Manager connector with the "scm" account and the repository. */
	private static ConnectorConfiguration configuration(String repository) {
		// The account key "scm" matches the credentials stored in setUp.
		return new ConnectorConfiguration("SCM-Manager", Map.of("Account", "scm", "Repository name", repository));
	}

	/** Returns the data of the repository on the server. */
	private static ObjectNode repository(JsonNode data) {
		// path never returns null, but a missing repository would make this cast fail with
		// ClassCastException.
		return (ObjectNode) data.path("repositories").path(REPOSITORY);
	}

	/** Writes the file and commits it. */
	private static void commit(Git git, String path, String text) throws Exception {
		// Writes into the work tree, stages only that path, and commits it with the path as the
		// message.
		Files.writeString(git.getRepository().getWorkTree().toPath().resolve(path), text);
		git.add().addFilepattern(path).call();
		git.commit().setMessage(path).setAuthor("Test", "test@acme.test").call();
	}
}
