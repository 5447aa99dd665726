package com.melnevo.index.issues.jira;

import com.melnevo.index.issues.BugTrackerException;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.conqat.lib.commons.string.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Calls the REST API (version 2) of a Jira server with Basic authentication and the configured cookies. Paths are
 * relative to the server URI.
 */
public class JiraHttpUtils {

	/**
	 * Returns the ids of the custom fields that the destinations name, by the name without the "customfield_" prefix.
	 * A destination matches a custom field by its name or its id; "description" is no custom field.
	 *
	 * @throws BugTrackerException if a destination matches no custom field of the server, or the server refuses
	 */
	public static Map<String, String> validateCustomFieldMapping(Set<String> destinations, String uri, String user,
			String password, List<String> cookies) throws IOException, URISyntaxException, BugTrackerException {
		// All fields of the server are fetched once, then scanned for every destination.
		JSONArray fields = new JSONArray(send(new HttpGet(buildUri(uri, "rest/api/2/field", List.of())), user,
				password, cookies));
		Map<String, String> mapping = new HashMap<>();
		for (String destination : destinations) {
			if (destination.equals("description")) {
				continue;
			}
			// "customfield_10100" becomes "10100", the key of its result entry. A plain name such
			// as "Risk" stays as it is and matches a field named "Risk".
			String name = StringUtils.stripPrefix(destination, "customfield_");
			for (int i = 0; i < fields.length(); i++) {
				JSONObject field = fields.getJSONObject(i);
				// optBoolean gives false when "custom" is missing, so system fields never match.
				// getString throws JSONException if a custom field lacks "name" or "id".
				if (field.optBoolean("custom")
						&& (field.getString("name").equals(name) || field.getString("id").equals(destination))) {
					// If several custom fields match one destination, the last one in the server's
					// list wins.
					mapping.put(name, field.getString("id"));
				}
			}
			// Thrown at the first unmatched destination; matches found so far are discarded.
			if (!mapping.containsKey(name)) {
				throw new BugTrackerException("Jira has no custom field " + destination + ".");
			}
		}
		return mapping;
	}

	/** Returns the JSON answer to a GET of the path. */
	public static String getEntityAsJsonString(String uri, String user, String password, String path,
			List<String> cookies) throws BugTrackerException {
		try {
			return send(new HttpGet(buildUri(uri, path, List.of())), user, password, cookies);
		} catch (IOException | URISyntaxException e) {
			// Only I/O and URI errors are wrapped here; a BugTrackerException from send passes
			// through unchanged.
			throw new BugTrackerException("Could not read " + path + " from Jira at " + uri + ".", e);
		}
	}

	/** PUTs the JSON body to the path with the query parameters. */
	public static void putEntity(String uri, String user, String password, String path, List<String> cookies,
			String body, List<NameValuePair> query) throws IOException, URISyntaxException, BugTrackerException {
		HttpPut request = new HttpPut(buildUri(uri, path, query));
		request.setEntity(new StringEntity(body, ContentType.APPLICATION_JSON));
		send(request, user, password, cookies);
	}

	/** Whether the user may administer the Jira project with the key. */
	public static boolean hasProjectAdminPermission(List<String> cookies, String uri, String user, String password,
			String projectKey) throws IOException, URISyntaxException, BugTrackerException {
		HttpGet request = new HttpGet(buildUri(uri, "rest/api/2/mypermissions",
				List.of(new BasicNameValuePair("projectKey", projectKey))));
		// getJSONObject and getBoolean throw an unchecked JSONException if the answer lacks the
		// ADMINISTER_PROJECTS entry.
		return new JSONObject(send(request, user, password, cookies)).getJSONObject("permissions")
				.getJSONObject("ADMINISTER_PROJECTS").getBoolean("havePermission");
	}

	/** Returns the URI of the path on the server, with the query parameters. */
	private static URI buildUri(String uri, String path, List<NameValuePair> query)
			throws URISyntaxException {
		// A server URI with or without a trailing slash yields exactly one slash before the path.
		// Paths therefore must not start with "/".
		return new URIBuilder(StringUtils.ensureEndsWith(uri, "/") + path).addParameters(query).build();
	}

	/** Sends the request with the credentials and cookies and returns the answer's body. */
	private static String send(HttpRequestBase request, String user, String password, List<String> cookies)
			throws IOException, BugTrackerException {
		// Basic authentication sends Base64 of "user:password", encoded here as UTF-8.
		request.setHeader("Authorization", "Basic "
				+ Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
		if (!cookies.isEmpty()) {
			// All cookies go into one header, separated by "; " as the Cookie header requires.
			request.setHeader("Cookie", String.join("; ", cookies));
		}
		// A new client is created per request and closed together with the response.
		try (CloseableHttpClient client = HttpClients.createDefault();
				CloseableHttpResponse response = client.execute(request)) {
			// The body is read before the status check so that an error message can include the
			// server's answer. A response without an entity gives "".
			String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity());
			int status = response.getStatusLine().getStatusCode();
			// Every status of 300 or more counts as a failure, redirects included, e.g. 302 or
			// 404.
			if (status >= 300) {
				throw new BugTrackerException("Jira answered " + status + " to " + request.getMethod() + " "
						+ request.getURI() + ": " + body);
			}
			return body;
		}
	}
}
