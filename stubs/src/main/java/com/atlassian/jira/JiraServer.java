package com.atlassian.jira;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for a Jira server: an HTTP server on 127.0.0.1 that answers the REST API (version 2) calls for fields,
 * issues and permissions from the data it was started with, checks Basic authentication against its users and keeps
 * what issue updates (PUT) write. Only project admins may update without notifying users. The data is
 *
 * <pre>
 * { "users": { "&lt;name&gt;": "&lt;password&gt;" }, "projectAdmins": { "&lt;project key&gt;": [ "&lt;name&gt;" ] },
 *   "fields": [ { "id": "customfield_10100", "name": "Melnevo", "custom": true } ],
 *   "issues": { "&lt;key&gt;": { "&lt;field id&gt;": "&lt;text&gt;" or null } } }
 * </pre>
 */
public class JiraServer implements AutoCloseable {

	/** The path of the REST API. */
	private static final String API = "/rest/api/2/";

	/** Reads and writes JSON. */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	/** The data, changed by the requests. */
	private final ObjectNode data;

	/** The requests answered so far: method, path and query. */
	private final List<String> requests = new ArrayList<>();

	/** The HTTP server. */
	private final HttpServer server;

	/** Starts a server on a free port of 127.0.0.1 that answers from the data. */
	public JiraServer(ObjectNode data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(API, this::handle);
		server.start();
	}

	/** Returns the URL of the server's root ("http://127.0.0.1:&lt;port&gt;/"). */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** Returns the fields of the issue with the key, as the requests left them. */
	public JsonNode getIssueFields(String key) {
		return data.path("issues").path(key);
	}

	/** Returns the requests answered so far, e.g. "PUT /rest/api/2/issue/ABC-1?notifyUsers=false". */
	public List<String> getRequests() {
		return requests;
	}

	@Override
	public void close() {
		server.stop(0);
	}

	/** Answers one request. */
	private synchronized void handle(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getQuery();
		requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
				+ (query == null ? "" : "?" + query));
		try {
			String user = authenticatedUser(exchange);
			Object answer = user == null ? 401 : route(exchange, user, query == null ? "" : query);
			// Error statuses go out with an empty body here, unlike Jira, which answers 4xx errors
			// with a JSON object of errorMessages and errors.
			byte[] body = answer instanceof Integer ? new byte[0] : MAPPER.writeValueAsBytes(answer);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(answer instanceof Integer ? (Integer) answer : 200,
					body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		} catch (RuntimeException | IOException e) {
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	/** Returns the user whose Basic credentials the request carries, or null. */
	private String authenticatedUser(HttpExchange exchange) {
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header == null || !header.startsWith("Basic ")) {
			return null;
		}
		String[] credentials = new String(Base64.getDecoder().decode(header.substring("Basic ".length())),
				StandardCharsets.UTF_8).split(":", 2);
		JsonNode password = data.path("users").path(credentials[0]);
		return credentials.length == 2 && password.isTextual() && password.asText().equals(credentials[1])
				? credentials[0] : null;
	}

	/** Answers an authenticated request: a JSON value, or a status code without body. */
	private Object route(HttpExchange exchange, String user, String query) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath().substring(API.length());
		if (method.equals("GET") && path.equals("field")) {
			return data.path("fields");
		}
		if (method.equals("GET") && path.equals("mypermissions") && query.startsWith("projectKey=")) {
			ObjectNode answer = MAPPER.createObjectNode();
			answer.putObject("permissions").putObject("ADMINISTER_PROJECTS").put("havePermission",
					isProjectAdmin(user, query.substring("projectKey=".length())));
			return answer;
		}
		if (!path.startsWith("issue/") || !data.path("issues").has(path.substring("issue/".length()))) {
			return 404;
		}
		String key = path.substring("issue/".length());
		ObjectNode issue = (ObjectNode) data.path("issues").get(key);
		if (method.equals("GET")) {
			// The answer holds only key and fields, and the fields query parameter is ignored.
			// Jira also returns id, self and expand, and filters by that parameter.
			ObjectNode answer = MAPPER.createObjectNode().put("key", key);
			answer.set("fields", issue);
			return answer;
		}
		if (!method.equals("PUT")) {
			return 405;
		}
		if (query.contains("notifyUsers=false") && !isProjectAdmin(user, key.split("-")[0])) {
			return 403;
		}
		JsonNode fields = MAPPER.readTree(exchange.getRequestBody()).path("fields");
		for (String field : (Iterable<String>) fields::fieldNames) {
			if (!issue.has(field)) {
				return 400;
			}
		}
		issue.setAll((ObjectNode) fields);
		return 204;
	}

	/** Whether the user administers the Jira project with the key. */
	private boolean isProjectAdmin(String user, String projectKey) {
		for (JsonNode admin : data.path("projectAdmins").path(projectKey)) {
			if (admin.asText().equals(user)) {
				return true;
			}
		}
		return false;
	}
}
