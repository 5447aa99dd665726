package com.melnevo.index.report.parser;

/** Thrown when a report cannot be parsed. */
public class ReportParserException extends Exception {

	/**
	 * A fixed serial version is set because Exception is Serializable.
	 */
	private static final long serialVersionUID = 1L;

	/** Constructor. */
	public ReportParserException(String message) {
		super(message);
	}

	/** Constructor. */
	public ReportParserException(String message, Throwable cause) {
		super(message, cause);
	}
}
