package org.conqat.engine.text.identifier;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the engine's identifier splitter: breaks a compound such as {@code MaxLineLength} into its words. */
public class CompoundBreaker {

	/**
	 * Returns the words of the compound: it is split at underscores, dashes and dots and before an upper-case letter
	 * that follows a lower-case letter or digit, or that starts a word after an acronym.
	 */
	public static List<String> breakCompound(String compound, boolean toLowerCase) {
		List<String> words = new ArrayList<>();
		for (String word : compound.split("[_.\\-]+|(?<=[a-z0-9])(?=[A-Z])|(?<=[A-Z])(?=[A-Z][a-z])")) {
			if (!word.isEmpty()) {
				words.add(toLowerCase ? word.toLowerCase() : word);
			}
		}
		return words;
	}
}
