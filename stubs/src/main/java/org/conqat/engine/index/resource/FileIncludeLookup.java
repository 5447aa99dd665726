package org.conqat.engine.index.resource;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

/**
 * Stand-in for the engine's include lookup: resolves the name of an {@code #include} to the uniform path of a file of
 * the project, first next to the including file, else to a file whose path ends with the name.
 */
public class FileIncludeLookup {

	/** The uniform paths of the project, sorted so that the lookup picks the same file each time. */
	private final Set<String> uniformPaths;

	/** Constructor. */
	public FileIncludeLookup(Collection<String> uniformPaths) {
		this.uniformPaths = new TreeSet<>(uniformPaths);
	}

	/** Returns the uniform path of the file that the include of the name in the including file means, or null. */
	public String heuristicallyResolveInclude(String includingPath, String includedName) {
		Path folder = Path.of(includingPath).getParent();
		String sibling = (folder == null ? Path.of(includedName) : folder.resolve(includedName)).normalize()
				.toString();
		if (uniformPaths.contains(sibling)) {
			return sibling;
		}
		for (String uniformPath : uniformPaths) {
			if (uniformPath.equals(includedName) || uniformPath.endsWith("/" + includedName)) {
				return uniformPath;
			}
		}
		return null;
	}
}
