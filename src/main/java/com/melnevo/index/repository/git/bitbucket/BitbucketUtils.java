package com.melnevo.index.repository.git.bitbucket;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.conqat.engine.service.shared.client.ServiceCallException;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/** Sends changing requests (PUT, POST, DELETE) to the REST servers of Git hosts. */
public class BitbucketUtils {

	/** Writes the JSON bodies. */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	/** Sends the DELETE request. */
	public static void executeDeleteRequest(HttpDelete request) throws ServiceCallException {
		execute(request);
	}

	/** Sends the PUT or POST request with the object as its JSON body. */
	public static void executePutOrPostRequest(HttpEntityEnclosingRequestBase request, Object jsonBody)
			throws ServiceCallException, UnsupportedEncodingException {
		try {
			// The JSON text is encoded as UTF-8 for the body. Serialization failures are reported
			// as ServiceCallException.
			request.setEntity(new StringEntity(MAPPER.writeValueAsString(jsonBody), "UTF-8"));
		} catch (JsonProcessingException e) {
			throw new ServiceCallException("Cannot write request body: " + e.getMessage(), e);
		}
		execute(request);
	}

	/** Sends the request; any status outside 2xx is an error. */
	private static void execute(HttpRequestBase request) throws ServiceCallException {
		// Each request gets a new client, closed together with the response, so no connection
		// outlives the call.
		try (CloseableHttpClient client = HttpClients.createDefault();
				CloseableHttpResponse response = client.execute(request)) {
			int status = response.getStatusLine().getStatusCode();
			// The body is read before the status check so that the error message can include the
			// server's reply.
			String body = response.getEntity() == null ? ""
					: EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
			// Any status outside 200 to 299 fails, including a 3xx reply that the client has not
			// followed.
			if (status < 200 || status >= 300) {
				throw new ServiceCallException(
						request.getMethod() + " " + request.getURI() + " failed with status " + status + ": " + body);
			}
		} catch (IOException e) {
			// Transport errors and unreadable bodies both end here. The status failure above
			// passes through untouched because it is not an IOException.
			throw new ServiceCallException(request.getMethod() + " " + request.getURI() + " failed: " + e.getMessage(),
					e);
		}
	}
}
