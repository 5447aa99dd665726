package com.melnevo.index.external.input;

/** An upload session of external analysis data: the uploads that are integrated together. */
public class ExternalAnalysisSessionInfo {

	/** The id of the session. */
	private final String sessionId;

	/** Constructor. */
	public ExternalAnalysisSessionInfo(String sessionId) {
		// The id is the key prefix under which the session's import infos are stored.
		this.sessionId = sessionId;
	}

	/** Returns the id of the session. */
	public String getSessionId() {
		return sessionId;
	}
}
