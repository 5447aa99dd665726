package com.polarion.ws.TrackerWebService_types;

/** Stand-in for Polarion's web service module type: a document by id and URI. */
public class Module {

	/** The module id (document name). */
	private final String id;

	/** The module URI. */
	private final String uri;

	/** Constructor. */
	public Module(String id, String uri) {
		this.id = id;
		this.uri = uri;
	}

	/** Returns the module id. */
	public String getId() {
		return id;
	}

	/** Returns the module URI. */
	public String getUri() {
		return uri;
	}
}
