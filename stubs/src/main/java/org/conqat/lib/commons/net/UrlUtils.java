package org.conqat.lib.commons.net;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/** Stand-in for the commons library's URL utilities. */
public class UrlUtils {

	/** Converts a URL string to a URI, escaping what a URI does not allow. */
	public static URI convertUriFromUrl(String url) throws URISyntaxException {
		try {
			URL parsed = new URL(url);
			return new URI(parsed.getProtocol(), parsed.getUserInfo(), parsed.getHost(), parsed.getPort(),
					parsed.getPath(), parsed.getQuery(), parsed.getRef());
		} catch (java.net.MalformedURLException e) {
			throw new URISyntaxException(url, e.getMessage());
		}
	}
}
