package com.polarion.ws.TrackerWebService_types;

/** Stand-in for Polarion's web service category type: a named category of a work item. */
public class Category {

	/** The category name. */
	private final String name;

	/** Constructor. */
	public Category(String name) {
		this.name = name;
	}

	/** Returns the category name. */
	public String getName() {
		return name;
	}
}
