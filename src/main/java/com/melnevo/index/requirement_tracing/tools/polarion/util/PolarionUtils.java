package com.melnevo.index.requirement_tracing.tools.polarion.util;

import org.conqat.lib.commons.string.StringUtils;

public class PolarionUtils {

	/**
	 * Connectionstring used to connect to the Polarion web services.
	 * Format: URI without trailing slash + "/ws/services"
	 */
	public static String buildConnectionString(String uri) {
		String strippedUri = StringUtils.stripSuffix(uri, "/");
		return StringUtils.ensureEndsWith(strippedUri, "/ws/services");
	}
}
