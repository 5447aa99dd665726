package com.melnevo.index.findings;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Utilities for running the executables of analysis tools. */
public class AnalysisToolExecutionUtils {

	/** Logger of the 3-argument form. */
	private static final Logger LOGGER = LogManager.getLogger();

	/** Returns the path of the executable, as {@link #getExecutablePath(String, String, boolean, Logger)} does. */
	public static String getExecutablePath(String configuredPath, String executableName, boolean searchPath) {
		return getExecutablePath(configuredPath, executableName, searchPath, LOGGER);
	}

	/**
	 * Returns the path of the executable: the configured path if one is given (the executable itself, or the folder
	 * that holds it), else, if searchPath is set, the executable found in a folder of the {@code PATH} variable, else
	 * the plain executable name (left to the operating system to resolve).
	 */
	public static String getExecutablePath(String configuredPath, String executableName, boolean searchPath,
			Logger logger) {
		// A blank configured path counts as not configured, so the lookup falls through to PATH or
		// the plain name.
		if (configuredPath != null && !configuredPath.isBlank()) {
			File configured = new File(configuredPath);
			// A configured path is returned as its absolute form without checking that an
			// executable exists there.
			if (configured.isDirectory()) {
				configured = new File(configured, executableName);
			}
			return configured.getAbsolutePath();
		}
		if (searchPath) {
			String path = System.getenv("PATH");
			if (path != null) {
				// An empty PATH entry would make new File("", name) resolve against a
				// system-dependent default directory, which is why empty folders are skipped
				// below.
				for (String folder : path.split(File.pathSeparator)) {
					File candidate = new File(folder, executableName);
					if (!folder.isEmpty() && candidate.isFile() && candidate.canExecute()) {
						return candidate.getAbsolutePath();
					}
				}
			}
			// The warning is only logged when searching was requested and found nothing. The bare
			// name is still returned.
			logger.warn("Executable " + executableName + " not found on the PATH.");
		}
		return executableName;
	}
}
