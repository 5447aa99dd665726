package org.conqat.engine.index.shared;

/** Stand-in for the engine's constants of external (development) process data in uploads. */
public class ExternalProcessConstants {

	/** The uniform path prefix under which uploads hold process data rather than files of the project. */
	public static final String PROCESS_PATH_NAME = "-process-";
}
