package org.conqat.engine.abap;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the engine's ABAP path utilities: converts between the abapGit layout
 * ({@code <folders>/<name>.<type>[.<part>].<ext>}, lower case, e.g. {@code src/zcl_a.clas.testclasses.abap}) and the
 * exporter layout ({@code <folders>/<TYPE>/<NAME>[.<part>].<ext>}, e.g. {@code src/CLAS/ZCL_A.testclasses.abap}).
 * Paths of neither layout stay as they are.
 */
public class AbapUtils {

	/** An exporter path: folders, the object type folder, the object name and the rest of the file name. */
	private static final Pattern EXPORTER_PATH = Pattern.compile("(.*/)?([A-Z0-9]{4})/([^/.]+)(\\.[^/]+)");

	/** An abapGit path: folders, the object name, the object type and the rest of the file name. */
	private static final Pattern ABAP_GIT_PATH = Pattern.compile("(.*/)?([^/.]+)\\.([a-z0-9]{4})(\\.[^/]+)");

	/** Whether the path is in the exporter layout. */
	public static boolean isExporterPathFormat(String path) {
		return EXPORTER_PATH.matcher(path).matches();
	}

	/** Converts an abapGit path to the exporter layout. */
	public static String convertAbapGitPathToExporterPath(String path) {
		Matcher matcher = ABAP_GIT_PATH.matcher(path);
		if (!matcher.matches()) {
			return path;
		}
		return folders(matcher) + matcher.group(3).toUpperCase(Locale.ROOT) + "/"
				+ matcher.group(2).toUpperCase(Locale.ROOT) + matcher.group(4);
	}

	/** Converts an exporter path to the abapGit layout. */
	public static String convertExporterPathToAbapGitPath(String path) {
		Matcher matcher = EXPORTER_PATH.matcher(path);
		if (!matcher.matches()) {
			return path;
		}
		return folders(matcher) + matcher.group(3).toLowerCase(Locale.ROOT) + "."
				+ matcher.group(2).toLowerCase(Locale.ROOT) + matcher.group(4);
	}

	/** Returns the folders matched by the first group, or the empty string. */
	private static String folders(Matcher matcher) {
		return matcher.group(1) == null ? "" : matcher.group(1);
	}
}
