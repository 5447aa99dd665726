package com.melnevo.core.authenticate.github;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.conqat.engine.service.shared.client.ServiceCallException;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/** Sends requests to REST servers in the name of a machine user and parses their JSON answers. */
public class GithubMachineManClient {

	/** Reads JSON answers, ignoring the properties the target types do not hold. */
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	/**
	 * Sends the request, accepting the given media type, and parses the answer into the expected type.
	 *
	 * @param accessToken
	 *            the token sent as authorization, or null when the request carries its own authorization
	 * @throws ServiceCallException
	 *             if the request fails, the server answers with another status than the expected one, or the answer
	 *             cannot be parsed
	 */
	public static <T> T executeAndParseRequest(HttpRequestBase request, int expectedStatus, Class<T> expectedType,
			String accessToken, String mediaType) throws ServiceCallException {
		// Set before sending, replacing any Accept header the request already had.
		request.setHeader("Accept", mediaType);
		if (accessToken != null) {
			// The header value is the word "token" followed by the access token.
			request.setHeader("Authorization", "token " + accessToken);
		}
		// A new client is made for each call, and both it and the response are closed when the
		// call ends.
		try (CloseableHttpClient client = HttpClients.createDefault();
				CloseableHttpResponse response = client.execute(request)) {
			int status = response.getStatusLine().getStatusCode();
			// A response without an entity gives an empty body. Parsing that fails, and the
			// failure surfaces as a ServiceCallException.
			String body = response.getEntity() == null ? ""
					: EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
			// The status is checked before parsing, so an unexpected status reports the raw body
			// rather than a parse error.
			if (status != expectedStatus) {
				throw new ServiceCallException(
						request.getMethod() + " " + request.getURI() + " failed with status " + status + ": " + body);
			}
			return MAPPER.readValue(body, expectedType);
		} catch (IOException e) {
			throw new ServiceCallException(request.getMethod() + " " + request.getURI() + " failed: " + e.getMessage(),
					e);
		}
	}
}
