package com.melnevo.index.issues;

/** Thrown when a bug tracker cannot be reached, refuses a request or answers with unexpected data. */
public class BugTrackerException extends Exception {

	/**
	 * Fixed so that serialized instances stay readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/** Constructor. */
	public BugTrackerException(String message) {
		super(message);
	}

	/** Constructor. */
	public BugTrackerException(String message, Throwable cause) {
		super(message, cause);
	}
}
