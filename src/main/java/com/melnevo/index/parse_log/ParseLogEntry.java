package com.melnevo.index.parse_log;

import java.io.Serializable;

/** An entry of the parse log: a problem that a tool had while parsing a file at a commit. */
public class ParseLogEntry implements Serializable {

	/**
	 * Entries are stored serialized in the parse log, so this id ties stored entries to the
	 * current fields.
	 */
	private static final long serialVersionUID = 1L;

	/** The uniform path of the file. */
	private final String uniformPath;

	/** The timestamp of the commit. */
	private final long timestamp;

	/** The message. */
	private final String message;

	/** Constructor. */
	public ParseLogEntry(String uniformPath, long timestamp, String message) {
		this.uniformPath = uniformPath;
		this.timestamp = timestamp;
		this.message = message;
	}

	/** Returns the uniform path of the file. */
	public String getUniformPath() {
		return uniformPath;
	}

	@Override
	public String toString() {
		// For example, path src/a.c, timestamp 42 and message "bad token" give "src/a.c@42: bad
		// token".
		return uniformPath + "@" + timestamp + ": " + message;
	}
}
