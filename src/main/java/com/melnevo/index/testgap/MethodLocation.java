package com.melnevo.index.testgap;

import org.conqat.lib.commons.region.OffsetBasedRegion;

/** The location of a method: the uniform path of its file and its region in the file. */
public class MethodLocation {

	/** Separates the uniform path from the region in an index key. */
	private static final char PATH_SEPARATOR = ':';

	/** Separates the start from the end offset in an index key. */
	private static final char OFFSET_SEPARATOR = '-';

	/** The uniform path of the file. */
	private final String uniformPath;

	/** The region of the method in the file. */
	private final OffsetBasedRegion region;

	/** Constructor. */
	public MethodLocation(String uniformPath, OffsetBasedRegion region) {
		// No equals or hashCode is defined, so two locations are only comparable through
		// toIndexKey().
		this.uniformPath = uniformPath;
		this.region = region;
	}

	/** Returns the uniform path of the file. */
	public String getUniformPath() {
		return uniformPath;
	}

	/** Returns the region of the method in the file. */
	public OffsetBasedRegion getRegion() {
		return region;
	}

	/** Returns the key of this location, for example {@code src/A.java:10-50}. */
	public String toIndexKey() {
		return uniformPath + PATH_SEPARATOR + region.getStart() + OFFSET_SEPARATOR + region.getEnd();
	}

	/** Parses a key written by {@link #toIndexKey()}; the uniform path may itself hold the separators. */
	public static MethodLocation fromIndexKey(String key) {
		// The last ':' ends the path, so "C:/a.java:3-9" parses as path C:/a.java and region 3 to
		// 9.
		int pathEnd = key.lastIndexOf(PATH_SEPARATOR);
		int startEnd = key.indexOf(OFFSET_SEPARATOR, pathEnd);
		// Offsets must be non-negative to round-trip: a leading '-' leaves the start empty and
		// parseInt throws NumberFormatException.
		if (pathEnd < 0 || startEnd < 0) {
			throw new IllegalArgumentException("Not a method location key: " + key);
		}
		return new MethodLocation(key.substring(0, pathEnd), new OffsetBasedRegion(
				Integer.parseInt(key.substring(pathEnd + 1, startEnd)), Integer.parseInt(key.substring(startEnd + 1))));
	}

	@Override
	public String toString() {
		return toIndexKey();
	}
}
