package org.conqat.engine.service.fileloader;

import java.io.File;
import java.io.IOException;

import org.conqat.engine.core.driver.specification.SpecificationLoader;
import org.conqat.engine.index.IndexLayer;
import org.conqat.engine.persistence.distribution.ILockProvider;

/**
 * Stand-in for the engine's interface of file loaders: the engine hands each file it is given at start to the loader
 * registered for the file's extension.
 */
public interface IFileLoader {

	/** Loads the file into the index layer and returns a message for the log. */
	String loadFile(File file, IndexLayer index, SpecificationLoader specLoader, ILockProvider lockProvider)
			throws IOException;
}
