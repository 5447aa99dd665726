package org.conqat.engine.index.configuration.project;

import java.util.Collection;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.conqat.engine.index.configuration.model.ConnectorValidationException;

/** Stand-in for the engine's helpers of connectors. */
public class ConnectorUtils {

	/** Fails unless each of the patterns of the named field is a valid regular expression. */
	public static void validateRegexPattern(String fieldName, Collection<String> patterns)
			throws ConnectorValidationException {
		for (String pattern : patterns) {
			try {
				Pattern.compile(pattern);
			} catch (PatternSyntaxException e) {
				throw new ConnectorValidationException(
						"Invalid regular expression in field '" + fieldName + "': " + e.getMessage(), e);
			}
		}
	}
}
