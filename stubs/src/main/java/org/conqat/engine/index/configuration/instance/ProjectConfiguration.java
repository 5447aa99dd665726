package org.conqat.engine.index.configuration.instance;

import java.io.Serializable;

/** Stand-in for the engine's configuration of one project: its id and name. */
public class ProjectConfiguration implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The id of the project in the index layer. */
	private String id;

	/** The name of the project. */
	private String name;

	/** Returns the id of the project in the index layer. */
	public String getId() {
		return id;
	}

	/** Returns the name of the project. */
	public String getName() {
		return name;
	}
}
