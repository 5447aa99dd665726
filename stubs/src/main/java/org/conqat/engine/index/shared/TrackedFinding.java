package org.conqat.engine.index.shared;

import java.util.Comparator;

import org.conqat.engine.commons.findings.location.ElementLocation;
import org.conqat.engine.commons.findings.location.TextRegionLocation;

/** Stand-in for the engine's tracked finding: a finding with the id it keeps across revisions. */
public class TrackedFinding extends IndexFinding {

	private static final long serialVersionUID = 1L;

	/** The id. */
	private final String id;

	/** Constructor. */
	public TrackedFinding(String id, String typeId, String group, String message, ElementLocation location) {
		super(typeId, group, message, location);
		this.id = id;
	}

	/** Returns the id. */
	public String getId() {
		return id;
	}

	/** Orders findings by path, then start line (whole-element findings first), then id. */
	public static class TrackedFindingComparator implements Comparator<TrackedFinding> {

		@Override
		public int compare(TrackedFinding first, TrackedFinding second) {
			return Comparator.comparing((TrackedFinding finding) -> finding.getLocation().getUniformPath())
					.thenComparingInt(TrackedFindingComparator::getStartLine).thenComparing(TrackedFinding::getId)
					.compare(first, second);
		}

		/** Returns the start line of a text region, 0 for a whole element. */
		private static int getStartLine(TrackedFinding finding) {
			if (finding.getLocation() instanceof TextRegionLocation) {
				return ((TextRegionLocation) finding.getLocation()).getRawStartLine();
			}
			return 0;
		}
	}
}
