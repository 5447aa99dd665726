package org.conqat.engine.index.shared;

import java.io.Serializable;

/** Stand-in for the engine's basic element info: the uniform path of an element. */
public class BasicTokenElementInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The uniform path. */
	private final String uniformPath;

	/** Constructor. */
	public BasicTokenElementInfo(String uniformPath) {
		this.uniformPath = uniformPath;
	}

	/** Returns the uniform path. */
	public String getUniformPath() {
		return uniformPath;
	}
}
