package org.conqat.lib.commons.uniformpath;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Stand-in for the commons library's conversion of plain uniform path strings to {@link UniformPath}s. */
public class UniformPathCompatibilityUtil {

	/** Converts the path. */
	public static UniformPath convert(String path) {
		return new UniformPath(path);
	}

	/** Converts the paths, in their order. */
	public static Collection<UniformPath> convertCollection(List<String> paths) {
		List<UniformPath> result = new ArrayList<>();
		paths.forEach(path -> result.add(convert(path)));
		return result;
	}
}
