package org.conqat.lib.commons.resources;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Stand-in for the commons library's class path resource: a file next to a class. */
public class Resource {

	/** The class the resource lies next to. */
	private final Class<?> anchor;

	/** The resource name relative to the class. */
	private final String name;

	/** Constructor. */
	private Resource(Class<?> anchor, String name) {
		this.anchor = anchor;
		this.name = name;
	}

	/** Returns the resource of the given name next to the class. */
	public static Resource of(Class<?> anchor, String name) {
		return new Resource(anchor, name);
	}

	/** Copies the resource to the file. */
	public void copyTo(File file) throws IOException {
		try (InputStream in = anchor.getResourceAsStream(name)) {
			if (in == null) {
				throw new IOException("No resource " + name + " next to " + anchor.getName());
			}
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
