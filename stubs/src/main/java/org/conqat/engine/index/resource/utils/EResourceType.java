package org.conqat.engine.index.resource.utils;

/** Stand-in for the engine's resource types. */
public enum EResourceType {

	/** A directory. */
	CONTAINER,

	/** A file. */
	FILE
}
