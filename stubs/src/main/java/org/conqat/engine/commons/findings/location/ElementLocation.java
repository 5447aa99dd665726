package org.conqat.engine.commons.findings.location;

import java.io.Serializable;

/** Stand-in for the engine's whole-element location. */
public class ElementLocation implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The uniform path. */
	private final String uniformPath;

	/** Constructor (the location string only matters to a display). */
	public ElementLocation(String location, String uniformPath) {
		this.uniformPath = uniformPath;
	}

	/** Constructor for the whole element of the uniform path. */
	public ElementLocation(String uniformPath) {
		this(uniformPath, uniformPath);
	}

	/** Returns the uniform path. */
	public String getUniformPath() {
		return uniformPath;
	}

	@Override
	public String toString() {
		return uniformPath;
	}
}
