package com.polarion.ws.TrackerWebService_types;

/** Stand-in for Polarion's web service enumeration option: the id of an option such as a status or a role. */
public class EnumOptionId {

	/** The option id. */
	private final String id;

	/** Constructor. */
	public EnumOptionId(String id) {
		this.id = id;
	}

	/** Returns the option id. */
	public String getId() {
		return id;
	}
}
