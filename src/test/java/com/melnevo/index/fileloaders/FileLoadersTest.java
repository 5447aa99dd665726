/*
 * Exercises the engine's file loaders through Host.loadFile with a single project configuration
 * file, a zip backup holding project files and global store entries, and inputs that fail in
 * either format, then tests the binary loader base class directly. Each test writes its input into
 * the JUnit temporary folder with write or zip and reads the outcome back from the host's index
 * layer. The messages that loadFile returns or throws are compared word for word, so changing a
 * loader's wording breaks these tests. RecordingLoader captures the bytes handed to
 * createConfiguration and can throw a chosen checked failure, which shows how the base class wraps
 * it.
 */
package com.melnevo.index.fileloaders;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.conqat.engine.core.driver.specification.SpecificationLoader;
import org.conqat.engine.index.IndexLayer;
import org.conqat.engine.index.configuration.instance.ConnectorConfiguration;
import org.conqat.engine.index.configuration.instance.ProjectConfiguration;
import org.conqat.engine.persistence.index.MetaIndex;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.engine.service.error.ServiceException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.melnevo.example.Host;

/** Tests the file loaders as the engine hands them the files given at start (through the host). */
class FileLoadersTest {

	/** Folder of the files to load. */
	@TempDir
	File dir;

	/** Returns a project configuration in its versioned XML form. */
	private static String project(String version, String id, String name) {
		// The XML is built by plain concatenation without escaping, so id and name must not
		// contain XML special characters; project("V1", "a", "A") gives an element with version
		// V1, id a and name A.
		return "<project-configuration version=\"" + version + "\"><content><id>" + id + "</id><name>" + name
				+ "</name></content></project-configuration>";
	}

	/** Writes the text to the named file. */
	private File write(String name, String text) throws IOException {
		File file = new File(dir, name);
		Files.writeString(file.toPath(), text);
		return file;
	}

	/** Writes a zip file of the entries, given as name and text. */
	private File zip(String name, String... entries) throws IOException {
		File file = new File(dir, name);
		// Closing the stream in try-with-resources writes the zip's central directory; without the
		// close the file could not be read back as a zip.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			// Entries are read in pairs, with the name at each even index and its text at the next
			// odd index, so callers must pass an even number of strings.
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new ZipEntry(entries[i]));
				out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
		return file;
	}

	/** Returns the name in the stored configuration of the project. */
	private static String projectName(Host host, String projectId) throws StorageException {
		// Reads the project's stored configuration from its meta index by project id; the loaders
		// must have persisted it there for this lookup to succeed.
		return host.getIndexLayer().openProjectStorageSystem(projectId).openIndex(MetaIndex.class, null)
				.getValue(ProjectConfiguration.class).getName();
	}

	@Test
	void loadsProjectFile() throws Exception {
		Host host = new Host();
		// The replace inserts one Git connector with two named options just before the closing
		// content tag, so the loaded project carries exactly one connector.
		File file = write("shop.tsproject", project("V1", "shop", "Web Shop").replace("</content>",
				"<connectors><type>Git</type><options><name>Repository URL</name><value>u</value></options><options>"
						+ "<name>Account</name><value>a</value></options></connectors></content>"));
		assertEquals("Successfully loaded: " + file, host.loadFile(file));
		assertEquals("Web Shop", projectName(host, "shop"));
		// The connector is read back from storage, so get(0) confirms that both the type and the
		// option values survived the load.
		ConnectorConfiguration connector = host.getIndexLayer().openProjectStorageSystem("shop")
				.openIndex(MetaIndex.class, null).getValue(ProjectConfiguration.class).getConnectors().get(0);
		assertEquals(List.of("Git", "u", "a"), List.of(connector.getType(), connector.getOptionValue("Repository URL"),
				connector.getOptionValue("Account")));
	}

	@Test
	void importsBackupWithGlobalData() throws Exception {
		Host host = new Host();
		// The three entries cover both kinds of backup content: two project files under projects/
		// and one global entry, whose path global/options/base-url is checked below as store
		// "options", key "base-url".
		File file = zip("backup.zip", "projects/a.tsproject", project("V1", "a", "A"), "projects/b.tsproject",
				project("V1", "b", "B"), "global/options/base-url", "http://127.0.0.1/");
		assertEquals("Successfully loaded: " + file, host.loadFile(file));
		assertEquals("A", projectName(host, "a"));
		assertEquals("B", projectName(host, "b"));
		assertArrayEquals("http://127.0.0.1/".getBytes(StandardCharsets.UTF_8),
				host.getIndexLayer().openGlobalStorageSystem().getStore("options").getWithString("base-url"));
	}

	@Test
	void projectFileErrors() throws Exception {
		Host host = new Host();
		// The three bad inputs are truncated XML, the wrong version V0 and an empty id; all three
		// must give the same generic failure message.
		for (String text : List.of("<project-configuration version=\"V1\"><content>", project("V0", "a", "A"),
				project("V1", "", "A"))) {
			// Each iteration overwrites the same p.tsproject, so only the current text is loaded.
			File file = write("p.tsproject", text);
			assertEquals("Failed to load project from file: " + file,
					assertThrows(IOException.class, () -> host.loadFile(file)).getMessage());
		}
		// Only the host's initial project remains, which shows that none of the failed loads
		// stored a project.
		assertEquals(Set.of(Host.PROJECT_ID), host.getIndexLayer().getProjectIds());
	}

	@Test
	void backupErrors() throws Exception {
		Host host = new Host();
		// For a backup, the failure message nests the entry path and the version mismatch text
		// inside the outer "Loading ... failed" message.
		File failing = zip("failing.zip", "projects/a.tsproject", project("V0", "a", "A"));
		assertEquals("Loading " + failing + " failed: Could not import project projects/a.tsproject: "
				+ "The project configuration has version 'V0', but version 'V1' is expected",
				assertThrows(IOException.class, () -> host.loadFile(failing)).getMessage());
		// A file named .zip that is not a zip fails earlier, with a different message than a zip
		// holding a bad entry.
		File noZip = write("no.zip", "no zip");
		assertEquals("Could not import backup: " + noZip,
				assertThrows(IOException.class, () -> host.loadFile(noZip)).getMessage());
	}

	@Test
	void binaryLoaderHandsOnContentAndWrapsFailures() throws Exception {
		File file = write("config.bin", "abc");
		RecordingLoader loader = new RecordingLoader(null);
		// With no failure set, the loader returns the success message and receives the file's
		// exact bytes.
		assertEquals("Successfully loaded: " + file, loader.loadFile(file, new IndexLayer(), null, null));
		assertArrayEquals("abc".getBytes(StandardCharsets.UTF_8), loader.content);
		// Both checked failure types are wrapped in an IOException whose message appends the
		// failure's message directly after the colon, with no space, and whose cause is the same
		// exception object.
		for (Exception failure : List.of(new StorageException("disk full"), new ServiceException("denied", null))) {
			IOException e = assertThrows(IOException.class,
					() -> new RecordingLoader(failure).loadFile(file, new IndexLayer(), null, null));
			assertEquals("Failed loading configuration:" + failure.getMessage(), e.getMessage());
			assertSame(failure, e.getCause());
		}
	}

	/** Binary loader that keeps the content it is given and then throws the given failure, if any. */
	private static class RecordingLoader extends BinaryConfigurationLoaderBase {

		/** The failure to throw (a StorageException or ServiceException), or null. */
		private final Exception failure;

		/** The content given. */
		private byte[] content;

		/** Constructor. */
		private RecordingLoader(Exception failure) {
			this.failure = failure;
		}

		@Override
		protected void createConfiguration(IndexLayer index, SpecificationLoader specLoader, byte[] fileContent)
				throws StorageException, ServiceException {
			content = fileContent;
			// The failure must be a StorageException, a ServiceException or null; any other type
			// would fail the cast below.
			if (failure instanceof StorageException) {
				throw (StorageException) failure;
			}
			if (failure != null) {
				throw (ServiceException) failure;
			}
		}
	}
}
