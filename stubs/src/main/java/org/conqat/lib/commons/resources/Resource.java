package org.conqat.lib.commons.resources;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Optional;

/** Stand-in for the commons library's resources: a file next to a class on the class path, or at a URL. */
public class Resource {

	/** Where the resource is, or null if there is none. */
	private final URL url;

	/** The name of the resource, for messages. */
	private final String name;

	/** Constructor. */
	public Resource(URL url) {
		this(url, String.valueOf(url));
	}

	/** Constructor. */
	private Resource(URL url, String name) {
		this.url = url;
		this.name = name;
	}

	/** Returns the resource of the given name next to the class (reading it fails if there is none). */
	public static Resource of(Class<?> anchor, String name) {
		return new Resource(anchor.getResource(name), name + " next to " + anchor.getName());
	}

	/** Returns the resource of the given name next to the class, if there is one. */
	public static Optional<Resource> asOptional(Class<?> anchor, String name) {
		Resource resource = of(anchor, name);
		return Optional.ofNullable(resource.url).map(url -> resource);
	}

	/** Returns where the resource is. */
	public URL getUrl() {
		return url;
	}

	/** Opens the resource. */
	private InputStream open() throws IOException {
		if (url == null) {
			throw new FileNotFoundException("No resource " + name);
		}
		return url.openStream();
	}

	/** Returns the content as UTF-8 text. */
	public String getContent() {
		try (InputStream in = open()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException("Could not read resource " + name, e);
		}
	}

	/** Copies the resource to the file. */
	public void copyTo(File file) throws IOException {
		try (InputStream in = open()) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
