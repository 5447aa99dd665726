package org.conqat.engine.resource.util;

/** Stand-in for the engine's uniform path utilities. */
public class UniformPathUtils {

	/** Returns the extension of the path's last segment without the dot, or the empty string. */
	public static String getExtension(String path) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		if (dot < 0) {
			return "";
		}
		return name.substring(dot + 1);
	}

	/** Returns the path with every backslash replaced by a slash. */
	public static String normalizeAllSeparators(String path) {
		return path.replace('\\', '/');
	}
}
