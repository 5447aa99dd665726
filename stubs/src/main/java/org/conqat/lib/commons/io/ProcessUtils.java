package org.conqat.lib.commons.io;

import java.io.IOException;
import java.io.OutputStream;

/** Stand-in for the commons library's process utilities. */
public class ProcessUtils {

	/** Starts the process, reads its output and waits until it ends. */
	public static void execute(ProcessBuilder builder) throws IOException {
		builder.redirectErrorStream(true);
		Process process = builder.start();
		process.getInputStream().transferTo(OutputStream.nullOutputStream());
		try {
			process.waitFor();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException("Interrupted while waiting for " + builder.command(), e);
		}
	}
}
