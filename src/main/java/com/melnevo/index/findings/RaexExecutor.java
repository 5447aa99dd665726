package com.melnevo.index.findings;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.conqat.engine.commons.util.FileToDiskWriter;
import org.conqat.engine.core.core.ConQATException;
import org.conqat.engine.core.core.IConQATProcessorInfo;
import org.conqat.engine.index.shared.TokenElementInfo;
import org.conqat.lib.commons.filesystem.CanonicalFile;
import org.conqat.lib.commons.filesystem.FileSystemUtils;
import org.conqat.lib.commons.io.ProcessUtils;
import org.conqat.lib.commons.io.ProcessUtils.ExecutionResult;

/**
 * Runs RA\u00cbX on elements: writes them to a temporary folder, runs the executable in that folder on their uniform
 * paths ({@code raex.exe /out:<report> <path>...}) and returns the report it writes.
 */
public class RaexExecutor {

	/** The info of the step, which gives the temporary files. */
	private final IConQATProcessorInfo processorInfo;

	/** The path of the executable. */
	private final String executablePath;

	/** The elements to analyze. */
	private final List<TokenElementInfo> elements;

	/** Writes the elements to disk. */
	private final FileToDiskWriter fileToDiskWriter;

	/** Constructor. */
	public RaexExecutor(IConQATProcessorInfo processorInfo, String executablePath, List<TokenElementInfo> elements,
			FileToDiskWriter fileToDiskWriter) {
		// Values are stored as passed; nothing here copies them or checks for null.
		this.processorInfo = processorInfo;
		this.executablePath = executablePath;
		this.elements = elements;
		this.fileToDiskWriter = fileToDiskWriter;
	}

	/** Runs RA\u00cbX and returns its report; the temporary files are deleted afterwards. */
	public String process() throws ConQATException {
		// The elements are written before the report file is requested, and both are deleted in
		// the finally block.
		CanonicalFile folder = fileToDiskWriter.writeToTempDirectory(elements);
		CanonicalFile report = processorInfo.getTempFile("raex", ".txt");
		try {
			// The report path and each uniform path go in as separate arguments. Uniform paths are
			// relative, so they resolve against the folder set as the working directory.
			List<String> command = new ArrayList<>(List.of(executablePath, "/out:" + report.getPath()));
			elements.forEach(element -> command.add(element.getUniformPath()));
			ExecutionResult result = ProcessUtils.execute(new ProcessBuilder(command).directory(folder));
			// On a non-zero exit code the report is never read, and the message carries the
			// standard output.
			if (result.getReturnCode() != 0) {
				throw new ConQATException(
						"RA\u00cbX failed with exit code " + result.getReturnCode() + ": " + result.getStdout());
			}
			// The report must be read here, before the finally block deletes it.
			return Files.readString(report.toPath(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new ConQATException("Could not run RA\u00cbX: " + e.getMessage(), e);
		} finally {
			FileSystemUtils.deleteRecursively(folder);
			FileSystemUtils.deleteRecursively(report);
		}
	}
}
