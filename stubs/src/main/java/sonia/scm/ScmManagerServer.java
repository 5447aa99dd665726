package sonia.scm;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Arrays;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.diff.DiffFormatter;
import org.eclipse.jgit.diff.Edit;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.revwalk.filter.RevFilter;
import org.eclipse.jgit.util.io.DisabledOutputStream;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for an SCM-Manager server with its CI plugin and the Melnevo plugin: an HTTP server on 127.0.0.1 that
 * answers the REST API under "/scm/api/v2/" from the data it was started with, checks Basic authentication against
 * the users in it and writes what PUT, POST and DELETE requests change back into it. The data is
 *
 * <pre>
 * { "users": { "&lt;name&gt;": "&lt;password&gt;" },
 *   "repositories": { "&lt;namespace&gt;/&lt;name&gt;": {
 *       "directory": "&lt;local git repository; its file: URL is the clone URL, none without it&gt;",
 *       "pullRequests": [ { "id": 1, "source": "&lt;branch&gt;", "target": "&lt;branch&gt;", "status": "OPEN" } ],
 *       "comments": { "&lt;pull request id&gt;": [ { "id": "..", "author": { "id": ".." }, "comment": ".." } ] },
 *       written by requests: "configuration", "ciStatus": { "&lt;id&gt;": { "&lt;type&gt;/&lt;name&gt;": {..} } },
 *       "findings": { "&lt;id&gt;": "&lt;markdown&gt;" } } } }
 * </pre>
 */
public class ScmManagerServer implements AutoCloseable {

	/** The path of the REST API. */
	private static final String API = "/scm/api/v2/";

	/** Media type of pull requests and their comments. */
	private static final String PULL_REQUEST_TYPE = "application/vnd.scmm-melnevoPullRequest+json;v=2";

	/** Reads and writes JSON. */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	/** The data, changed by the requests. */
	private final ObjectNode data;

	/** The HTTP server. */
	private final HttpServer server;

	/** The number of comments created so far. */
	private int createdComments = 0;

	/** Constructor. */
	private ScmManagerServer(ObjectNode data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(API, this::handle);
		server.start();
	}

	/** Starts a server on a free port of 127.0.0.1 that answers from the data. */
	public static ScmManagerServer start(ObjectNode data) throws IOException {
		return new ScmManagerServer(data);
	}

	/** Returns the URL of the server's root ("http://127.0.0.1:&lt;port&gt;/"). */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** Returns the data, with what requests wrote into it. */
	public ObjectNode getData() {
		return data;
	}

	@Override
	public void close() {
		server.stop(0);
	}

	/** Answers one request. */
	private void handle(HttpExchange exchange) throws IOException {
		try {
			Response response = authenticated(exchange) ? route(exchange) : new Response(401, "Unauthorized");
			byte[] body = response.body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", response.mediaType);
			exchange.sendResponseHeaders(response.status, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		} catch (RuntimeException | IOException e) {
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	/** Whether the request carries the Basic credentials of a user. */
	private boolean authenticated(HttpExchange exchange) {
		String[] credentials = credentials(exchange);
		return credentials != null && data.path("users").has(credentials[0])
				&& data.path("users").path(credentials[0]).asText().equals(credentials[1]);
	}

	/** Returns the user name of the request's Basic credentials. */
	private static String user(HttpExchange exchange) {
		return credentials(exchange)[0];
	}

	/** Returns user name and password of the request's Basic credentials, or null. */
	private static String[] credentials(HttpExchange exchange) {
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header == null || !header.startsWith("Basic ")) {
			return null;
		}
		String[] credentials = new String(Base64.getDecoder().decode(header.substring("Basic ".length())),
				StandardCharsets.UTF_8).split(":", 2);
		return credentials.length == 2 ? credentials : null;
	}

	/** Answers an authenticated request by its method and path. */
	private Response route(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String[] path = exchange.getRequestURI().getPath().substring(API.length()).split("/");
		String query = exchange.getRequestURI().getQuery();
		if (path.length >= 3 && path[0].equals("repositories")) {
			ObjectNode repository = repository(path[1], path[2]);
			if (repository == null) {
				return new Response(404, "No repository " + path[1] + "/" + path[2]);
			}
			if (path.length == 3 && method.equals("GET")) {
				return json(repositoryJson(path[1], path[2], repository), "application/vnd.scmm-repository+json;v=2");
			}
			if (path.length >= 5 && path[3].equals("branches") && method.equals("GET")) {
				return branch(repository, String.join("/", Arrays.copyOfRange(path, 4, path.length)));
			}
			if (path.length == 8 && path[3].equals("incoming") && path[6].equals("diff") && path[7].equals("parsed")) {
				return json(diff(repository, path[4], path[5]), "application/vnd.scmm-diffParsed+json;v=2");
			}
		} else if (path.length == 7 && path[0].equals("ci") && path[3].equals("pullrequest") && method.equals("PUT")) {
			ObjectNode repository = repository(path[1], path[2]);
			if (repository == null || pullRequest(repository, path[4]) == null) {
				return new Response(404, "No pull request " + path[4]);
			}
			return put(exchange, "application/vnd.scmm-cistatus+json;v=2",
					body -> repository.withObjectProperty("ciStatus").withObjectProperty(path[4])
							.set(path[5] + "/" + path[6], body));
		} else if (path.length == 4 && path[0].equals("melnevo") && path[1].equals("configuration")
				&& method.equals("PUT")) {
			ObjectNode repository = repository(path[2], path[3]);
			if (repository == null) {
				return new Response(404, "No repository " + path[2] + "/" + path[3]);
			}
			return put(exchange, "application/json", body -> repository.set("configuration", body));
		} else if (path.length >= 6 && path[0].equals("melnevo") && path[1].equals("pull-request")
				&& path[2].equals("comments")) {
			return comments(exchange, path);
		} else if (path.length >= 4 && path[0].equals("melnevo") && path[1].equals("pull-request")) {
			return pullRequests(exchange, path, query);
		}
		return new Response(404, "Not found: " + method + " " + exchange.getRequestURI());
	}

	/** Answers the pull request requests of the Melnevo plugin. */
	private Response pullRequests(HttpExchange exchange, String[] path, String query) throws IOException {
		ObjectNode repository = repository(path[2], path[3]);
		if (repository == null) {
			return new Response(404, "No repository " + path[2] + "/" + path[3]);
		}
		if (path.length == 4 && exchange.getRequestMethod().equals("GET")) {
			ArrayNode pullRequests = MAPPER.createArrayNode();
			for (JsonNode pullRequest : repository.path("pullRequests")) {
				if (query == null || query.equals("status=" + pullRequest.path("status").asText())) {
					pullRequests.add(pullRequest);
				}
			}
			return json(MAPPER.createObjectNode().set("pullRequests", pullRequests), PULL_REQUEST_TYPE);
		}
		JsonNode pullRequest = pullRequest(repository, path[4]);
		if (pullRequest == null) {
			return new Response(404, "No pull request " + path[4]);
		}
		if (path.length == 5 && exchange.getRequestMethod().equals("GET")) {
			return json(pullRequest, PULL_REQUEST_TYPE);
		}
		if (path.length == 6 && path[5].equals("findings") && exchange.getRequestMethod().equals("PUT")) {
			return put(exchange, "application/vnd.scmm-melnevoFindings+json;v=2",
					body -> repository.withObjectProperty("findings").set(path[4], body.path("content")));
		}
		return new Response(404, "Not found: " + exchange.getRequestURI());
	}

	/** Answers the comment requests of the Melnevo plugin: list, create and delete. */
	private Response comments(HttpExchange exchange, String[] path) throws IOException {
		ObjectNode repository = repository(path[3], path[4]);
		if (repository == null || pullRequest(repository, path[5]) == null) {
			return new Response(404, "No pull request " + path[5]);
		}
		ArrayNode comments = repository.withObjectProperty("comments").withArrayProperty(path[5]);
		String method = exchange.getRequestMethod();
		if (path.length == 6 && method.equals("GET")) {
			return json(MAPPER.createObjectNode().set("comments", comments), PULL_REQUEST_TYPE);
		}
		if (path.length == 6 && method.equals("POST")) {
			return put(exchange, PULL_REQUEST_TYPE, body -> {
				if (body.path("comment").asText().isBlank()) {
					return new Response(400, "The comment must not be empty");
				}
				String id;
				do {
					id = String.valueOf(++createdComments);
				} while (findComment(comments, id) >= 0);
				((ObjectNode) body).put("id", id).putObject("author").put("id", user(exchange));
				comments.add(body);
				return new Response(201, "");
			});
		}
		if (path.length == 7 && method.equals("DELETE")) {
			int index = findComment(comments, path[6]);
			if (index < 0) {
				return new Response(404, "No comment " + path[6]);
			}
			comments.remove(index);
			return new Response(204, "");
		}
		return new Response(404, "Not found: " + exchange.getRequestURI());
	}

	/** Returns the index of the comment with the id, or -1. */
	private static int findComment(ArrayNode comments, String id) {
		for (int i = 0; i < comments.size(); i++) {
			if (comments.get(i).path("id").asText().equals(id)) {
				return i;
			}
		}
		return -1;
	}

	/** Reads the JSON body of a PUT or POST request of the media type and hands it to the update. */
	private static Response put(HttpExchange exchange, String mediaType, Update update) throws IOException {
		if (!mediaType.equals(exchange.getRequestHeaders().getFirst("Content-Type"))) {
			return new Response(415, "Expected Content-Type " + mediaType);
		}
		JsonNode body;
		try (InputStream in = exchange.getRequestBody()) {
			body = MAPPER.readTree(in);
		}
		Object result = update.apply(body);
		return result instanceof Response ? (Response) result : new Response(204, "");
	}

	/** Returns the data of the repository, or null. */
	private ObjectNode repository(String namespace, String name) {
		JsonNode repository = data.path("repositories").path(namespace + "/" + name);
		return repository.isObject() ? (ObjectNode) repository : null;
	}

	/** Returns the pull request of the repository with the id, or null. */
	private static JsonNode pullRequest(ObjectNode repository, String id) {
		for (JsonNode pullRequest : repository.path("pullRequests")) {
			if (pullRequest.path("id").asText().equals(id)) {
				return pullRequest;
			}
		}
		return null;
	}

	/** Returns the repository as the API describes it, with a clone link if it has a directory. */
	private static JsonNode repositoryJson(String namespace, String name, ObjectNode repository) {
		ObjectNode json = MAPPER.createObjectNode().put("namespace", namespace).put("name", name).put("type", "git");
		ArrayNode protocols = json.putObject("_links").putArray("protocol");
		if (repository.has("directory")) {
			// The clone link under the name "http" is the file: URL of the local directory,
			// whereas SCM-Manager gives an HTTP URL on the server itself; a repository without a
			// directory gets no clone link at all.
			protocols.addObject().put("name", "http")
					.put("href", new File(repository.get("directory").asText()).toURI().toString());
		}
		return json;
	}

	/** Answers the head revision of a branch. */
	private static Response branch(ObjectNode repository, String branch) throws IOException {
		try (Git git = Git.open(new File(repository.path("directory").asText()))) {
			ObjectId revision = git.getRepository().resolve("refs/heads/" + branch);
			if (revision == null) {
				return new Response(404, "No branch " + branch);
			}
			return json(MAPPER.createObjectNode().put("name", branch).put("revision", revision.getName()),
					"application/vnd.scmm-branch+json;v=2");
		}
	}

	/**
	 * Returns the parsed diff of what the source branch adds to the target branch (from their merge base): per file
	 * one hunk per edit, with an "insert" per added and a "delete" per removed line.
	 */
	private static JsonNode diff(ObjectNode repository, String source, String target) throws IOException {
		ObjectNode json = MAPPER.createObjectNode();
		ArrayNode files = json.putArray("files");
		try (Git git = Git.open(new File(repository.path("directory").asText()));
				RevWalk revWalk = new RevWalk(git.getRepository());
				DiffFormatter formatter = new DiffFormatter(DisabledOutputStream.INSTANCE)) {
			Repository gitRepository = git.getRepository();
			RevCommit sourceCommit = revWalk.parseCommit(gitRepository.resolve("refs/heads/" + source));
			revWalk.setRevFilter(RevFilter.MERGE_BASE);
			revWalk.markStart(sourceCommit);
			revWalk.markStart(revWalk.parseCommit(gitRepository.resolve("refs/heads/" + target)));
			RevCommit base = revWalk.next();
			formatter.setRepository(gitRepository);
			for (DiffEntry entry : formatter.scan(base.getTree(), sourceCommit.getTree())) {
				ObjectNode file = files.addObject().put("oldPath", entry.getOldPath())
						.put("newPath", entry.getNewPath()).put("type", entry.getChangeType().name().toLowerCase());
				ArrayNode hunks = file.putArray("hunks");
				for (Edit edit : formatter.toFileHeader(entry).toEditList()) {
					ArrayNode changes = hunks.addObject().putArray("changes");
					for (int line = edit.getBeginA(); line < edit.getEndA(); line++) {
						changes.addObject().put("type", "delete").put("lineNumber", line + 1);
					}
					for (int line = edit.getBeginB(); line < edit.getEndB(); line++) {
						changes.addObject().put("type", "insert").put("lineNumber", line + 1);
					}
				}
			}
		}
		return json;
	}

	/** Returns a 200 response with the JSON. */
	private static Response json(JsonNode json, String mediaType) throws IOException {
		Response response = new Response(200, MAPPER.writeValueAsString(json));
		response.mediaType = mediaType;
		return response;
	}

	/** An update of the data by a request body; returns a response, or anything else for 204. */
	private interface Update {

		/** Applies the body. */
		Object apply(JsonNode body);
	}

	/** A response: status, body and media type. */
	private static class Response {

		/** The status. */
		private final int status;

		/** The body. */
		private final String body;

		/** The media type. */
		private String mediaType = "text/plain";

		/** Constructor. */
		private Response(int status, String body) {
			this.status = status;
			this.body = body;
		}
	}
}
