package org.conqat.lib.commons.filesystem;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

/** Stand-in for the commons library's file system utilities. */
public class FileSystemUtils {

	/** Creates the directory. */
	public static void mkdir(File directory) throws IOException {
		if (!directory.mkdir() && !directory.isDirectory()) {
			throw new IOException("Could not create directory " + directory);
		}
	}

	/** Creates the directory and its missing parents. */
	public static void mkdirs(File directory) throws IOException {
		Files.createDirectories(directory.toPath());
	}

	/** Writes the text to the file in UTF-8. */
	public static void writeFileUTF8(File file, String text) throws IOException {
		Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
	}

	/** Returns the lines of the UTF-8 file. */
	public static List<String> readLinesUTF8(File file) throws IOException {
		return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
	}

	/** Copies the file, replacing the target. */
	public static void copyFile(File source, File target) throws IOException {
		Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** Deletes the file or directory with all its content, as far as possible. */
	public static void deleteRecursively(File file) {
		File[] children = Files.isSymbolicLink(file.toPath()) ? null : file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursively(child);
			}
		}
		file.delete();
	}

	/** Reads the file as UTF-8 text. */
	public static String readFile(File file) throws IOException {
		return Files.readString(file.toPath(), StandardCharsets.UTF_8);
	}

	/** Reads the whole file. */
	public static byte[] readFileBinary(File file) throws IOException {
		return Files.readAllBytes(file.toPath());
	}

	/** Returns the directory for temporary files. */
	public static File getTmpDir() {
		return new File(System.getProperty("java.io.tmpdir"));
	}
}
