package org.conqat.lib.commons.string;

/** Stand-in for the commons library's string utilities. */
public class StringUtils {

	/** Returns the string with the suffix appended unless it already ends with it. */
	public static String ensureEndsWith(String string, String suffix) {
		if (string.endsWith(suffix)) {
			return string;
		}
		return string + suffix;
	}

	/** Returns the string without the prefix if it starts with it. */
	public static String stripPrefix(String string, String prefix) {
		if (string.startsWith(prefix)) {
			return string.substring(prefix.length());
		}
		return string;
	}
}
