package com.polarion.ws.server;

import java.io.IOException;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.function.IntFunction;

import org.apache.axis.AxisFault;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.polarion.ws.ProjectWebService_types.Project;
import com.polarion.ws.ProjectWebService_types.User;
import com.polarion.ws.TrackerWebService_types.Category;
import com.polarion.ws.TrackerWebService_types.EnumOptionId;
import com.polarion.ws.TrackerWebService_types.LinkedWorkItem;
import com.polarion.ws.TrackerWebService_types.Module;
import com.polarion.ws.TrackerWebService_types.WorkItem;
import com.polarion.ws.types.Text;

/**
 * Stand-in for a Polarion server, in process: registered under its web services URL ({@code <uri>/ws/services}), it
 * answers the calls of the ports from the users (password, permissions per project) and projects (modules by location
 * with their work items) loaded from JSON, and keeps the open sessions.
 */
public class PolarionServer {

	/** The started servers by services URL. */
	private static final Map<String, PolarionServer> SERVERS = new ConcurrentHashMap<>();

	/** Counter for server URIs. */
	private static final AtomicInteger COUNTER = new AtomicInteger();

	/** Prefix of the URIs of Polarion objects. */
	private static final String OBJECT_URI_PREFIX = "subterra:data-service:objects:/default/";

	/** The server URI (with its context). */
	private final String uri;

	/** Users by id: {"password": ..., "permissions": {project id or "*" for all: [permission ids]}}. */
	private final JsonNode users;

	/** Projects by id: {"modules": [{"location", "id", "workItems": [...]}]}. */
	private final JsonNode projects;

	/** The user of each open session by session id. */
	private final Map<String, String> sessions = new ConcurrentHashMap<>();

	/** Constructor. */
	private PolarionServer(String uri, JsonNode data) {
		this.uri = uri;
		this.users = data.path("users");
		this.projects = data.path("projects");
	}

	/** Starts a server holding the users and projects of the JSON and returns it. */
	public static PolarionServer start(String json) throws IOException {
		PolarionServer server = new PolarionServer("http://localhost/polarion-" + COUNTER.incrementAndGet(),
				new ObjectMapper().readTree(json));
		SERVERS.put(server.uri + "/ws/services", server);
		return server;
	}

	/** Returns the server registered under the services URL, or null. */
	static PolarionServer at(String servicesUrl) {
		return SERVERS.get(servicesUrl);
	}

	/** Returns the server URI. */
	public String getUri() {
		return uri;
	}

	/** Returns the number of open sessions. */
	public int getOpenSessionCount() {
		return sessions.size();
	}

	/** Checks the credentials and opens a session; returns its id. */
	String logIn(String userName, String password) throws AxisFault {
		JsonNode user = users.path(String.valueOf(userName));
		if (!user.path("password").asText().equals(password)) {
			throw new AxisFault("Authentication failed: invalid user name or password");
		}
		String sessionId = UUID.randomUUID().toString();
		sessions.put(sessionId, userName);
		return sessionId;
	}

	/** Ends the session, if it is open. */
	void endSession(String sessionId) {
		if (sessionId != null) {
			sessions.remove(sessionId);
		}
	}

	/** Returns the user of the open session; fails without one. */
	private String user(String sessionId) throws AxisFault {
		String user = sessionId == null ? null : sessions.get(sessionId);
		if (user == null) {
			throw new AxisFault("Not authorized: no valid session");
		}
		return user;
	}

	/** Returns whether the user has the permission in the project or in all projects. */
	private boolean permitted(String user, String permission, String projectId) {
		JsonNode permissions = users.path(user).path("permissions");
		for (String scope : new String[] { String.valueOf(projectId), "*" }) {
			for (JsonNode granted : permissions.path(scope)) {
				if (granted.asText().equals(permission)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Fails unless the user may read objects of the kind (Module, WorkItem) in the project. */
	private void checkRead(String user, String kind, String projectId) throws AxisFault {
		if (!permitted(user, "com.polarion.persistence.object." + kind + ".read", projectId)) {
			throw new AxisFault("Permission denied: " + user + " may not read " + kind + " in " + projectId);
		}
	}

	/** See the security web service. */
	boolean hasPermission(String sessionId, String userId, String permission, String projectId) throws AxisFault {
		user(sessionId);
		return permitted(userId, permission, projectId);
	}

	/** See the project web service. */
	Project getProject(String sessionId, String projectId) throws AxisFault {
		user(sessionId);
		return new Project(!projects.has(String.valueOf(projectId)));
	}

	/** See the tracker web service: the modules at the location, null if the project has none there. */
	Module[] getModules(String sessionId, String projectId, String location) throws AxisFault {
		checkRead(user(sessionId), "Module", projectId);
		List<Module> modules = new ArrayList<>();
		for (JsonNode module : projects.path(String.valueOf(projectId)).path("modules")) {
			if (module.path("location").asText().equals(location)) {
				modules.add(new Module(module.path("id").asText(), moduleUri(projectId, module)));
			}
		}
		if (modules.isEmpty()) {
			return null;
		}
		return modules.toArray(new Module[0]);
	}

	/** Returns the URI of the module of the project. */
	private static String moduleUri(String projectId, JsonNode module) {
		return OBJECT_URI_PREFIX + projectId + "${Module}{moduleFolder}" + module.path("location").asText() + "/"
				+ module.path("id").asText();
	}

	/** See the tracker web service: the work items of the module, only the given fields filled. */
	WorkItem[] getModuleWorkItems(String sessionId, String moduleUri, String[] fields) throws AxisFault {
		String user = user(sessionId);
		for (Map.Entry<String, JsonNode> project : (Iterable<Map.Entry<String, JsonNode>>) projects::fields) {
			for (JsonNode module : project.getValue().path("modules")) {
				if (moduleUri(project.getKey(), module).equals(moduleUri)) {
					checkRead(user, "WorkItem", project.getKey());
					List<WorkItem> workItems = new ArrayList<>();
					for (JsonNode item : module.path("workItems")) {
						workItems.add(workItem(project.getKey(), item, fields));
					}
					return workItems.toArray(new WorkItem[0]);
				}
			}
		}
		throw new AxisFault("No module " + moduleUri);
	}

	/** Returns the work item of the project with the given fields filled from the JSON. */
	private static WorkItem workItem(String projectId, JsonNode item, String[] fields) {
		WorkItem workItem = new WorkItem();
		for (String field : fields) {
			JsonNode value = item.path(field);
			if (value.isMissingNode() || value.isNull()) {
				continue;
			}
			switch (field) {
			case "id":
				workItem.setId(value.asText());
				break;
			case "title":
				workItem.setTitle(value.asText());
				break;
			case "description":
				workItem.setDescription(new Text(value.asText()));
				break;
			case "author":
				workItem.setAuthor(new User(value.asText()));
				break;
			case "created":
				workItem.setCreated(GregorianCalendar.from(ZonedDateTime.parse(value.asText())));
				break;
			case "updated":
				workItem.setUpdated(GregorianCalendar.from(ZonedDateTime.parse(value.asText())));
				break;
			case "assignee":
				workItem.setAssignee(array(value, node -> new User(node.asText()), User[]::new));
				break;
			case "severity":
				workItem.setSeverity(new EnumOptionId(value.asText()));
				break;
			case "status":
				workItem.setStatus(new EnumOptionId(value.asText()));
				break;
			case "resolution":
				workItem.setResolution(new EnumOptionId(value.asText()));
				break;
			case "categories":
				workItem.setCategories(array(value, node -> new Category(node.asText()), Category[]::new));
				break;
			case "linkedWorkItems":
				workItem.setLinkedWorkItems(array(value, link -> new LinkedWorkItem(
						new EnumOptionId(link.path("role").asText()),
						OBJECT_URI_PREFIX + projectId + "${WorkItem}" + link.path("id").asText()), LinkedWorkItem[]::new));
				break;
			default:
				// fields the stand-in does not hold stay empty
			}
		}
		return workItem;
	}

	/** Maps the elements of the JSON array. */
	private static <T> T[] array(JsonNode values, Function<JsonNode, T> mapper, IntFunction<T[]> arrayCreator) {
		List<T> result = new ArrayList<>();
		values.forEach(value -> result.add(mapper.apply(value)));
		return result.toArray(arrayCreator.apply(0));
	}
}
