package com.melnevo.commons.utils;

import com.google.common.collect.Interner;
import com.google.common.collect.Interners;

/** Pool of strings shared by the indexes, so that equal strings read from storage are held only once in memory. */
public class StringPool {

	/** The interner; strings no longer used elsewhere may be dropped from it. */
	private static final Interner<String> INTERNER = Interners.newWeakInterner();

	/** Returns the pooled instance equal to the given string (null stays null). */
	public static String intern(String string) {
		// Guava's interner rejects null, so null is returned before reaching it.
		if (string == null) {
			return null;
		}
		return INTERNER.intern(string);
	}
}
