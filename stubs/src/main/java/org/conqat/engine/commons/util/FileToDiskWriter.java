package org.conqat.engine.commons.util;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.conqat.engine.core.core.ConQATException;
import org.conqat.engine.core.core.IConQATProcessorInfo;
import org.conqat.engine.index.shared.TokenElementInfo;
import org.conqat.lib.commons.filesystem.CanonicalFile;
import org.conqat.lib.commons.filesystem.FileSystemUtils;

/** Stand-in for the engine's writer of elements to disk: writes their texts into a temporary folder of the step. */
public class FileToDiskWriter {

	/** The info of the step, which gives the temporary folder. */
	private final IConQATProcessorInfo processorInfo;

	/** Constructor. */
	public FileToDiskWriter(IConQATProcessorInfo processorInfo) {
		this.processorInfo = processorInfo;
	}

	/** Writes the text of each element under its uniform path into a new temporary folder and returns the folder. */
	public CanonicalFile writeToTempDirectory(List<TokenElementInfo> elements) throws ConQATException {
		CanonicalFile folder = processorInfo.getTempFile("files", "");
		try {
			FileSystemUtils.mkdirs(folder);
			for (TokenElementInfo element : elements) {
				File file = new File(folder, element.getUniformPath());
				FileSystemUtils.mkdirs(file.getParentFile());
				FileSystemUtils.writeFileUTF8(file, element.getText());
			}
		} catch (IOException e) {
			throw new ConQATException("Could not write the files to " + folder + ": " + e.getMessage(), e);
		}
		return folder;
	}
}
