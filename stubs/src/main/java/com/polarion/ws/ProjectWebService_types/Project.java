package com.polarion.ws.ProjectWebService_types;

/** Stand-in for Polarion's web service project type: a project that may be unresolvable (unknown id). */
public class Project {

	/** Whether the project could not be resolved. */
	private final boolean unresolvable;

	/** Constructor. */
	public Project(boolean unresolvable) {
		this.unresolvable = unresolvable;
	}

	/** Returns whether the project could not be resolved. */
	public boolean isUnresolvable() {
		return unresolvable;
	}
}
