package eu.cqse.check.framework.preprocessor.c;

import java.util.regex.Pattern;

/** Stand-in for the check framework's C preprocessor, as far as it reads {@code #include} directives. */
public class CPreprocessor {

	/** Matches an {@code #include} directive; group 1 is the included name. */
	public static final Pattern INCLUDE_PATTERN = Pattern.compile("^\\s*#\\s*include\\s*[<\"]([^>\"]+)[>\"]");
}
