package com.melnevo.index.external.input;

import java.util.Objects;

/** A uniform path as given in an upload or report, with the path of the project it was corrected to. */
public class ImportInfoPath {

	/** The path as given. */
	private final String originalPath;

	/** The corrected path. */
	private final String correctedPath;

	/** Constructor. */
	public ImportInfoPath(String originalPath, String correctedPath) {
		this.originalPath = originalPath;
		this.correctedPath = correctedPath;
	}

	/** Returns the path as given. */
	public String getOriginalPath() {
		return originalPath;
	}

	/** Returns the corrected path. */
	public String getCorrectedPath() {
		return correctedPath;
	}

	@Override
	public boolean equals(Object other) {
		// instanceof is false for null, so equals(null) returns false.
		if (!(other instanceof ImportInfoPath)) {
			return false;
		}
		ImportInfoPath path = (ImportInfoPath) other;
		return originalPath.equals(path.originalPath) && correctedPath.equals(path.correctedPath);
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields equals compares, so equal instances share a hash code, as
		// hash sets need.
		return Objects.hash(originalPath, correctedPath);
	}
}
