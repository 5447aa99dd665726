package org.conqat.engine.core.core;

import org.conqat.lib.commons.filesystem.CanonicalFile;

/** Stand-in for the engine's information on a running processor. */
public interface IConQATProcessorInfo {

	/** Returns a new, not yet existing file in the processor's temporary folder. */
	CanonicalFile getTempFile(String prefix, String suffix);

	/** Returns the monitor that times the sections of the processor. */
	IProfilingMonitor getProfilingMonitor();
}
