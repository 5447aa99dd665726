package org.conqat.lib.commons.filesystem;

import java.io.File;

/** Stand-in for the commons library's file with a canonical (here: absolute, normalized) path. */
public class CanonicalFile extends File {

	private static final long serialVersionUID = 1L;

	/** Constructor. */
	public CanonicalFile(File file) {
		// Symbolic links stay unresolved here, unlike File.getCanonicalPath, which resolves them.
		super(file.getAbsoluteFile().toPath().normalize().toString());
	}

	/** Returns the path, which is already canonical. */
	@Override
	public String getCanonicalPath() {
		return getPath();
	}
}
