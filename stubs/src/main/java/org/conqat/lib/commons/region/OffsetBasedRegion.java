package org.conqat.lib.commons.region;

import java.io.Serializable;

/** Stand-in for the commons library's region of a file given by its start and end offsets. */
public class OffsetBasedRegion implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The start offset. */
	private final int start;

	/** The end offset. */
	private final int end;

	/** Constructor. */
	public OffsetBasedRegion(int start, int end) {
		this.start = start;
		this.end = end;
	}

	/** Returns the start offset. */
	public int getStart() {
		return start;
	}

	/** Returns the end offset. */
	public int getEnd() {
		return end;
	}

	@Override
	public boolean equals(Object other) {
		return other != null && other.getClass() == getClass() && ((OffsetBasedRegion) other).start == start
				&& ((OffsetBasedRegion) other).end == end;
	}

	@Override
	public int hashCode() {
		return 31 * start + end;
	}
}
