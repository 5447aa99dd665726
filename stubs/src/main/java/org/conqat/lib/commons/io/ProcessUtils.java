package org.conqat.lib.commons.io;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Stand-in for the commons library's process utilities. */
public class ProcessUtils {

	/** Starts the process, reads its output (standard error merged in) and waits until it ends. */
	public static ExecutionResult execute(ProcessBuilder builder) throws IOException {
		builder.redirectErrorStream(true);
		Process process = builder.start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		try {
			return new ExecutionResult(output, process.waitFor());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException("Interrupted while waiting for " + builder.command(), e);
		}
	}

	/** The output and exit code of a process. */
	public static class ExecutionResult {

		/** The output. */
		private final String stdout;

		/** The exit code. */
		private final int returnCode;

		/** Constructor. */
		public ExecutionResult(String stdout, int returnCode) {
			this.stdout = stdout;
			this.returnCode = returnCode;
		}

		/** Returns the output. */
		public String getStdout() {
			return stdout;
		}

		/** Returns the exit code. */
		public int getReturnCode() {
			return returnCode;
		}
	}
}
