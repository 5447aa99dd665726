package com.melnevo.index.configuration.tools;

/**
 * A rule of a tool as its rules file holds it (read and written as JSON): id, message, description, enablement
 * (severity), group (category) and language.
 */
public class Rule {

	/** The id the tool reports the rule's findings with. */
	public String id;

	/** The readable message. */
	public String message;

	/** The (HTML) description. */
	public String description;

	/** The name of the default enablement. */
	public String severity;

	/** The analysis group. */
	public String category;

	/** The name of the language. */
	public String language;
}
