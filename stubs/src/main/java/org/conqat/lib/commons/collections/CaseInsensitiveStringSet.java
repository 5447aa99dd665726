package org.conqat.lib.commons.collections;

import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the commons library's case-insensitive string set: looks strings up ignoring case and returns the
 * spelling they were added with (the first one added wins).
 */
public class CaseInsensitiveStringSet {

	/** The added strings by their lower-case form. */
	private final Map<String, String> stringsByLowerCase = new HashMap<>();

	/** Adds the strings. */
	public void addAll(Collection<String> strings) {
		for (String string : strings) {
			stringsByLowerCase.putIfAbsent(lowerCase(string), string);
		}
	}

	/** Whether a string equal to the given one ignoring case was added. */
	public boolean contains(String string) {
		return stringsByLowerCase.containsKey(lowerCase(string));
	}

	/** Returns the added spelling of the given string, or null. */
	public String get(String string) {
		return stringsByLowerCase.get(lowerCase(string));
	}

	/** Returns the lower-case form of the string. */
	private static String lowerCase(String string) {
		return string.toLowerCase(Locale.ROOT);
	}
}
