package org.conqat.lib.commons.assessment;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the commons library's rating stored in a file: a line of the form {@code @rating GREEN} (RED,
 * YELLOW or GREEN, in any case) rates the file.
 */
public class Rating {

	/** Pattern of a stored rating. */
	private static final Pattern RATING_PATTERN = Pattern.compile("@rating\\s+(red|yellow|green)\\b",
			Pattern.CASE_INSENSITIVE);

	/** The rating stored in the content, or null. */
	private final ETrafficLightColor storedRating;

	/** Constructor. */
	public Rating(String content) {
		Matcher matcher = RATING_PATTERN.matcher(content);
		storedRating = matcher.find() ? ETrafficLightColor.valueOf(matcher.group(1).toUpperCase(Locale.ROOT)) : null;
	}

	/** Returns the rating stored in the content, or null if there is none. */
	public ETrafficLightColor getStoredRating() {
		return storedRating;
	}

	/** Returns the rating of the content: the stored one, or RED if there is none. */
	public ETrafficLightColor getRating() {
		if (storedRating == null) {
			return ETrafficLightColor.RED;
		}
		return storedRating;
	}
}
