package org.conqat.engine.commons.findings.location;

/** Stand-in for the engine's text region location: offsets and lines within an element. */
public class TextRegionLocation extends ElementLocation {

	private static final long serialVersionUID = 1L;

	/** Offsets and lines. */
	private final int rawStartOffset, rawEndOffset, rawStartLine, rawEndLine;

	/** Constructor. */
	public TextRegionLocation(String location, String uniformPath, int rawStartOffset, int rawEndOffset,
			int rawStartLine, int rawEndLine) {
		super(location, uniformPath);
		this.rawStartOffset = rawStartOffset;
		this.rawEndOffset = rawEndOffset;
		this.rawStartLine = rawStartLine;
		this.rawEndLine = rawEndLine;
	}

	/** Returns the start offset. */
	public int getRawStartOffset() {
		return rawStartOffset;
	}

	/** Returns the end offset. */
	public int getRawEndOffset() {
		return rawEndOffset;
	}

	/** Returns the start line. */
	public int getRawStartLine() {
		return rawStartLine;
	}

	/** Returns the end line. */
	public int getRawEndLine() {
		return rawEndLine;
	}

	@Override
	public String toString() {
		return getUniformPath() + ":" + rawStartLine + "-" + rawEndLine;
	}
}
