package com.polarion.ws.ProjectWebService_types;

/** Stand-in for Polarion's web service user type: a user by id. */
public class User {

	/** The user id. */
	private final String id;

	/** Constructor. */
	public User(String id) {
		this.id = id;
	}

	/** Returns the user id. */
	public String getId() {
		return id;
	}
}
