package org.conqat.lib.commons.string;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/** Stand-in for the commons library's string utilities. */
public class StringUtils {

	/** Whether the string is null or empty. */
	public static boolean isEmpty(String string) {
		return string == null || string.isEmpty();
	}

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

	/**
	 * Replaces every occurrence of a key of the map by its value, in one pass from left to right; where several keys
	 * start at one position, the longest is replaced.
	 */
	public static String replaceFromMap(String string, Map<String, String> replacements) {
		if (replacements.isEmpty()) {
			return string;
		}
		Pattern pattern = Pattern.compile(replacements.keySet().stream()
				.sorted(Comparator.comparing(String::length).reversed()).map(Pattern::quote)
				.collect(Collectors.joining("|")));
		return pattern.matcher(string)
				.replaceAll(match -> Matcher.quoteReplacement(replacements.get(match.group())));
	}

	/** Returns the lines of the string, split at any line break; trailing empty lines are left out. */
	public static List<String> splitLinesAsList(String string) {
		return Arrays.asList(splitLines(string));
	}

	/** Returns the part after the last separator, or the whole string if it holds none. */
	public static String getLastPart(String string, char separator) {
		return string.substring(string.lastIndexOf(separator) + 1);
	}

	/** Splits the text into its lines (at \n, \r\n or \r). */
	public static String[] splitLines(String text) {
		return text.split("\\r\\n|\\r|\\n");
	}

	/** Whether the string starts with one of the prefixes. */
	public static boolean startsWithOneOf(String string, String... prefixes) {
		for (String prefix : prefixes) {
			if (string.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	/** Returns the UTF-8 bytes of the string. */
	public static byte[] stringToBytes(String string) {
		return string.getBytes(StandardCharsets.UTF_8);
	}

	/** Returns the string of the UTF-8 bytes. */
	public static String bytesToString(byte[] bytes) {
		return new String(bytes, StandardCharsets.UTF_8);
	}

	/** Returns the string without the suffix if it ends with it. */
	public static String stripSuffix(String string, String suffix) {
		if (string.endsWith(suffix)) {
			return string.substring(0, string.length() - suffix.length());
		}
		return string;
	}

	/** Returns the empty string for null, else the string. */
	public static String emptyIfNull(String string) {
		if (string == null) {
			return "";
		}
		return string;
	}

	/** Returns the part of the string after the last separator, or the whole string without one. */
	public static String getLastPart(String string, String separator) {
		int index = string.lastIndexOf(separator);
		if (index < 0) {
			return string;
		}
		return string.substring(index + separator.length());
	}

	/** Joins the string forms of the elements with the separator (nothing between them if it is null). */
	public static String concat(Iterable<?> elements, String separator) {
		StringJoiner joiner = new StringJoiner(separator == null ? "" : separator);
		elements.forEach(element -> joiner.add(String.valueOf(element)));
		return joiner.toString();
	}

	/** Returns the string without the single quotes around it, if it has them. */
	public static String removeSingleQuotes(String string) {
		if (string.length() >= 2 && string.startsWith("'") && string.endsWith("'")) {
			return string.substring(1, string.length() - 1);
		}
		return string;
	}

	/** Returns the word with its first character in upper case and the others in lower case ("CODE" gives "Code"). */
	public static String toFirstUpper(String string) {
		if (string.isEmpty()) {
			return string;
		}
		return Character.toUpperCase(string.charAt(0)) + string.substring(1).toLowerCase();
	}

	/** Returns the part before the first separator, or the whole string if it holds none. */
	public static String getFirstPart(String string, String separator) {
		int index = string.indexOf(separator);
		return index < 0 ? string : string.substring(0, index);
	}
}
