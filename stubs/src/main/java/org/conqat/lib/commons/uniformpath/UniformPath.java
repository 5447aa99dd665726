package org.conqat.lib.commons.uniformpath;

/** Stand-in for the commons library's uniform path: a project-relative path. */
public class UniformPath {

	/** The path. */
	private final String path;

	/** Constructor. */
	public UniformPath(String path) {
		this.path = path;
	}

	@Override
	public String toString() {
		return path;
	}
}
