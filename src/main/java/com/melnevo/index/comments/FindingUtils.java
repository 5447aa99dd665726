package com.melnevo.index.comments;

import org.conqat.engine.commons.findings.location.TextRegionLocation;
import org.conqat.engine.index.shared.TrackedFinding;

/** Utility methods for findings in review comments. */
public class FindingUtils {

	/** Returns the line a finding starts at; a finding on a whole element starts at line 1. */
	public static int getStartLine(TrackedFinding finding) {
		// Other location kinds carry no text region, so their comment goes on the first line of
		// the file.
		if (finding.getLocation() instanceof TextRegionLocation) {
			return ((TextRegionLocation) finding.getLocation()).getRawStartLine();
		}
		return 1;
	}
}
