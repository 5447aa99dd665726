package org.conqat.engine.index.configuration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for the engine's C/C++ include directories of a project, kept in its meta index. */
public class CppSystemIncludeDirectories implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The directories. */
	private final List<String> directories;

	/** Constructor. */
	public CppSystemIncludeDirectories(List<String> directories) {
		this.directories = new ArrayList<>(directories);
	}

	/** Returns the directories. */
	public Iterable<String> getDirectories() {
		return directories;
	}
}
