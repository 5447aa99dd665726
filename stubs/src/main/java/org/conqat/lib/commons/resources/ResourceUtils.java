package org.conqat.lib.commons.resources;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.conqat.engine.core.core.ConQATException;
import org.conqat.lib.commons.string.StringUtils;

/** Stand-in for the commons library's resource listing: the files in a folder of the class path. */
public class ResourceUtils {

	/**
	 * Returns the files directly in the folder (an absolute class path name such as "/META-INF/sonar") in every class
	 * path entry of the class's loader, whether a directory or a jar; sorted by name within each entry.
	 */
	public static List<Resource> listResources(Class<?> anchor, String folder) throws ConQATException {
		String name = StringUtils.stripPrefix(folder, "/");
		List<Resource> resources = new ArrayList<>();
		try {
			for (URL root : Collections.list(anchor.getClassLoader().getResources(name))) {
				List<URL> urls = new ArrayList<>();
				if (root.getProtocol().equals("jar")) {
					URL jarUrl = ((JarURLConnection) root.openConnection()).getJarFileURL();
					try (JarFile jar = new JarFile(new File(jarUrl.toURI()))) {
						for (JarEntry entry : Collections.list(jar.entries())) {
							String rest = StringUtils.stripPrefix(entry.getName(), name + "/");
							if (!rest.equals(entry.getName()) && !rest.isEmpty() && !rest.contains("/")) {
								urls.add(new URL("jar:" + jarUrl + "!/" + entry.getName()));
							}
						}
					}
				} else {
					try (Stream<Path> files = Files.list(Path.of(root.toURI()))) {
						for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
							urls.add(file.toUri().toURL());
						}
					}
				}
				urls.sort((first, second) -> first.toString().compareTo(second.toString()));
				urls.forEach(url -> resources.add(new Resource(url)));
			}
		} catch (IOException | URISyntaxException e) {
			throw new ConQATException("Could not list the resources in " + folder, e);
		}
		return resources;
	}
}
