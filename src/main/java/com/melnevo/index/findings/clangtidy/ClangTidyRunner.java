package com.melnevo.index.findings.clangtidy;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.conqat.engine.commons.findings.location.TextRegionLocation;
import org.conqat.engine.core.core.ConQATException;
import org.conqat.engine.index.resource.BasicTokenElementIndex;
import org.conqat.engine.index.resource.TokenElementIndex;
import org.conqat.engine.index.shared.CommitDescriptor;
import org.conqat.engine.index.shared.IndexFinding;
import org.conqat.engine.index.shared.TokenElementInfo;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.lib.commons.collections.ListMap;
import org.conqat.lib.commons.collections.Pair;
import org.conqat.lib.commons.filesystem.CanonicalFile;
import org.conqat.lib.commons.filesystem.FileSystemUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melnevo.index.configuration.tools.ClangTidyConfiguration;
import com.melnevo.index.parse_log.ParseLogEntry;

import eu.cqse.check.framework.scanner.ELanguage;

/**
 * Runs the clang-tidy executable: writes the files of the project to a temporary directory, runs clang-tidy there once
 * per language on the files of that language, with its check selector, the check options and the compiler arguments,
 * and reads the diagnostics it prints. Warnings become findings at their lines; errors mean that clang could not parse
 * a file and become parse-log entries of that file.
 */
public class ClangTidyRunner {

	/** The name of the clang-tidy executable. */
	private static final String CLANG_TIDY = "clang-tidy";

	/** A diagnostic line of clang-tidy; groups: path, line, severity, message, check name. */
	private static final Pattern DIAGNOSTIC_PATTERN = Pattern
			.compile("^(.+):(\\d+):\\d+: (warning|error): (.*) \\[([^\\]]+)\\]$");

	/** The paths of all files of the project. */
	private final BasicTokenElementIndex basicTokenElementIndex;

	/** The content of the files of the project. */
	private final TokenElementIndex contentIndex;

	/** The analyzed commit. */
	private final CommitDescriptor commit;

	/** The check options (option name to value). */
	private final Map<String, String> checkOptions;

	/** The parse-log entries of the runs so far. */
	private final List<ParseLogEntry> parseLogEntries = new ArrayList<>();

	/** Constructor. */
	public ClangTidyRunner(BasicTokenElementIndex basicTokenElementIndex, TokenElementIndex contentIndex,
			CommitDescriptor commit, Map<String, String> checkOptions) {
		this.basicTokenElementIndex = basicTokenElementIndex;
		this.contentIndex = contentIndex;
		this.commit = commit;
		this.checkOptions = checkOptions;
	}

	/**
	 * Writes all files of the project to the temporary directory and runs clang-tidy there on the elements of each
	 * language that has a check selector, with the compiler arguments. Returns the findings by uniform path. Findings
	 * in the project files that the elements include are reported only if includeHeaderFindings is set.
	 */
	public ListMap<String, IndexFinding> prepareAndRunClangTidy(List<TokenElementInfo> elements,
			CanonicalFile tempDirectory, Map<ELanguage, String> checkSelectorByLanguage, List<String> compilerArguments,
			boolean includeHeaderFindings) throws IOException {
		// All project files are written, not only the analyzed elements, so the files they include
		// can be found.
		writeProjectFiles(tempDirectory);
		List<Map<String, String>> options = new ArrayList<>();
		// Each option becomes a key/value object. For example, a=1 gives
		// {"CheckOptions":[{"key":"a","value":"1"}]}.
		checkOptions.forEach((key, value) -> options.add(Map.of("key", key, "value", value)));
		String config = new ObjectMapper().writeValueAsString(Map.of("CheckOptions", options));

		ListMap<String, IndexFinding> findings = new ListMap<>();
		for (Map.Entry<ELanguage, String> selector : checkSelectorByLanguage.entrySet()) {
			List<String> command = new ArrayList<>(
					List.of(CLANG_TIDY, "-checks=-*," + selector.getValue(), "-config=" + config));
			if (includeHeaderFindings) {
				// clang-tidy prints diagnostics from included headers only when a header filter is
				// given.
				command.add("-header-filter=.*");
			}
			int commandSize = command.size();
			for (TokenElementInfo element : elements) {
				if (element.getLanguage() == selector.getKey()) {
					command.add(element.getUniformPath());
				}
			}
			// A language with no matching element is skipped, so clang-tidy never runs without
			// files.
			if (command.size() == commandSize) {
				continue;
			}
			// Everything after "--" goes to the compiler, not to clang-tidy.
			command.add("--");
			// Every language other than CPP is parsed as Objective-C++.
			command.add(selector.getKey() == ELanguage.CPP ? "-xc++" : "-xobjective-c++");
			command.addAll(compilerArguments);
			for (String line : run(command, tempDirectory)) {
				readDiagnostic(line, tempDirectory.toPath(), findings);
			}
		}
		return findings;
	}

	/** Writes the content of all files of the project to the directory, each at its uniform path. */
	private void writeProjectFiles(File directory) throws IOException {
		try {
			// The loop relies on getValues returning values in key order, with null for keys that
			// have no content.
			List<String> uniformPaths = new ArrayList<>(basicTokenElementIndex.getAllKeys());
			List<TokenElementInfo> elements = contentIndex.getValues(uniformPaths);
			for (int i = 0; i < uniformPaths.size(); i++) {
				if (elements.get(i) != null) {
					File file = new File(directory, uniformPaths.get(i));
					FileSystemUtils.mkdirs(file.getParentFile());
					FileSystemUtils.writeFileUTF8(file, elements.get(i).getText());
				}
			}
		} catch (StorageException e) {
			throw new IOException("Could not read the files of the project", e);
		}
	}

	/**
	 * Reads a line of the clang-tidy output: a warning in a project file becomes a finding, an error a parse-log entry;
	 * other lines and diagnostics outside the project are skipped.
	 */
	private void readDiagnostic(String line, Path directory, ListMap<String, IndexFinding> findings) {
		Matcher matcher = DIAGNOSTIC_PATTERN.matcher(line);
		if (!matcher.matches()) {
			return;
		}
		// resolve accepts both absolute and relative diagnostic paths, and normalize removes ".."
		// so the prefix check below holds.
		Path file = directory.resolve(matcher.group(1)).normalize();
		// Diagnostics in files outside the directory, such as system headers, are dropped.
		if (!file.startsWith(directory)) {
			return;
		}
		// Uniform paths always use '/', whatever the platform separator is.
		String uniformPath = directory.relativize(file).toString().replace(File.separatorChar, '/');
		int lineNumber = Integer.parseInt(matcher.group(2));
		// An error creates a parse-log entry and never a finding.
		if (matcher.group(3).equals("error")) {
			parseLogEntries.add(new ParseLogEntry(uniformPath, commit.getTimestamp(),
					"Line " + lineNumber + ": " + matcher.group(4)));
			return;
		}
		findings.add(uniformPath, new IndexFinding(matcher.group(5), ClangTidyConfiguration.FINDING_CATEGORY,
				matcher.group(4), new TextRegionLocation(uniformPath, uniformPath, -1, -1, lineNumber, lineNumber)));
	}

	/** Returns the parse-log entries of the files clang could not parse. */
	public List<ParseLogEntry> getParseLogEntries() {
		// The list is returned as is and keeps growing across runs of this runner.
		return parseLogEntries;
	}

	/** Runs the command in the directory and returns the lines it prints (its error output is dropped). */
	private static List<String> run(List<String> command, File directory) throws IOException {
		// The error output is discarded, so the process cannot block on a full error pipe while
		// the standard output is read.
		Process process = new ProcessBuilder(command).directory(directory)
				.redirectError(ProcessBuilder.Redirect.DISCARD).start();
		List<String> lines = new ArrayList<>();
		try (BufferedReader output = new BufferedReader(
				new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
			// All output is read before waitFor, so a full output pipe cannot block the process.
			output.lines().forEach(lines::add);
		}
		try {
			// The exit code is not used. Only the printed diagnostics count.
			process.waitFor();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException("Interrupted while waiting for " + CLANG_TIDY, e);
		}
		return lines;
	}

	/**
	 * Runs {@code clang-tidy --version} and returns its exit code and output; if it cannot be started, no exit code and
	 * the reason.
	 */
	public static Pair<Integer, String> determineClangTidyVersion() throws ConQATException {
		try {
			// The error output is merged in, so version text printed on either stream is captured.
			Process process = new ProcessBuilder(CLANG_TIDY, "--version").redirectErrorStream(true).start();
			String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			return new Pair<>(process.waitFor(), output);
		} catch (IOException e) {
			// If the process cannot be started, the exit code is null and the message is the
			// reason.
			return new Pair<>(null, e.getMessage());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new ConQATException(e);
		}
	}
}
