package eu.cqse.clang;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.conqat.engine.core.core.ConQATException;
import org.conqat.lib.commons.filesystem.FileSystemUtils;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Stand-in for the native clang binding: runs the {@code clang-tidy} executable on the given virtual files, which it
 * writes under a temporary folder that stands for {@code /virtual/}, and maps its diagnostics back to them.
 */
public class ClangBinding {

	/** The folder of the virtual files. */
	private static final String VIRTUAL_ROOT = "/virtual/";

	/** A diagnostic line of clang-tidy; groups: path, line, column, message, check name. */
	private static final Pattern DIAGNOSTIC_PATTERN = Pattern
			.compile("^(.+):(\\d+):(\\d+): (?:warning|error): (.*) \\[([^\\]]+)\\]$");

	/**
	 * Runs the checks (comma-separated) with the options on the first of the files; the others are there for it to
	 * include. The switches are compiler arguments, relative paths in them are relative to the virtual folder; with
	 * codeIsCpp the code is compiled as C++. Returns the diagnostics in all files.
	 */
	public static List<ClangTidyError> runClangTidy(List<ClangTidyFile> files, String checks, List<String> switches,
			Map<String, String> options, boolean codeIsCpp) throws ConQATException {
		Path root = null;
		try {
			root = Files.createTempDirectory("clang-binding");
			for (ClangTidyFile file : files) {
				Path path = root.resolve(file.path.substring(VIRTUAL_ROOT.length()));
				Files.createDirectories(path.getParent());
				Files.writeString(path, file.content, StandardCharsets.UTF_8);
			}
			List<Map<String, String>> checkOptions = new ArrayList<>();
			options.forEach((key, value) -> checkOptions.add(Map.of("key", key, "value", value)));
			List<String> command = new ArrayList<>(List.of("clang-tidy", "-checks=-*," + checks,
					"-config=" + new ObjectMapper().writeValueAsString(Map.of("CheckOptions", checkOptions)),
					files.get(0).path.substring(VIRTUAL_ROOT.length()), "--"));
			if (codeIsCpp) {
				command.add("-xc++");
			}
			command.addAll(switches);
			return run(new ProcessBuilder(command).directory(root.toFile()), root);
		} catch (IOException e) {
			throw new ConQATException("Could not run clang-tidy: " + e.getMessage(), e);
		} finally {
			if (root != null) {
				FileSystemUtils.deleteRecursively(root.toFile());
			}
		}
	}

	/** Runs clang-tidy and reads the diagnostics it prints. */
	private static List<ClangTidyError> run(ProcessBuilder builder, Path root) throws IOException {
		Process process = builder.redirectError(ProcessBuilder.Redirect.DISCARD).start();
		List<ClangTidyError> errors = new ArrayList<>();
		try (BufferedReader output = new BufferedReader(
				new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
			for (String line = output.readLine(); line != null; line = output.readLine()) {
				Matcher matcher = DIAGNOSTIC_PATTERN.matcher(line);
				if (matcher.matches()) {
					Path file = root.resolve(matcher.group(1)).normalize();
					String path = file.toString();
					if (file.startsWith(root)) {
						path = VIRTUAL_ROOT + root.relativize(file).toString().replace('\\', '/');
					}
					int offset = characterOffset(file, Integer.parseInt(matcher.group(2)),
							Integer.parseInt(matcher.group(3)));
					errors.add(new ClangTidyError(matcher.group(5), matcher.group(4), path, offset));
				}
			}
		}
		try {
			process.waitFor();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException("Interrupted while waiting for clang-tidy", e);
		}
		return errors;
	}

	/** Returns the character offset in the file's text of the (1-based) line and byte column. */
	private static int characterOffset(Path file, int line, int column) throws IOException {
		String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
		int offset = 0;
		for (int currentLine = 1; currentLine < line && offset < text.length(); offset++) {
			if (text.charAt(offset) == '\n') {
				currentLine++;
			}
		}
		byte[] rest = text.substring(offset).getBytes(StandardCharsets.UTF_8);
		return offset + new String(rest, 0, Math.min(column - 1, rest.length), StandardCharsets.UTF_8).length();
	}
}
