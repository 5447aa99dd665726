package org.conqat.lib.commons.region;

import java.util.Comparator;

/** Stand-in for the commons library's simple region: only the comparator of regions is used. */
public class SimpleRegion {

	/** Orders regions by start, then by end. */
	public static final Comparator<OffsetBasedRegion> START_AND_END_COMPARATOR = Comparator
			.comparingInt(OffsetBasedRegion::getStart).thenComparingInt(OffsetBasedRegion::getEnd);
}
