package org.conqat.lib.commons.string;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the commons library's conversion between character offsets and (1-based) lines of a text. */
public class LineOffsetConverter {

	/** The offset at which each line starts. */
	private final List<Integer> lineStarts = new ArrayList<>();

	/** The length of the text. */
	private final int length;

	/** Constructor. */
	public LineOffsetConverter(String text) {
		length = text.length();
		lineStarts.add(0);
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '\n') {
				lineStarts.add(i + 1);
			}
		}
	}

	/** Returns the line of the offset. */
	public int getLine(int offset) {
		int line = 1;
		while (line < lineStarts.size() && lineStarts.get(line) <= offset) {
			line++;
		}
		return line;
	}

	/** Returns the offset at which the line starts; after the last line, the length of the text. */
	public int getOffset(int line) {
		if (line > lineStarts.size()) {
			return length;
		}
		return lineStarts.get(line - 1);
	}
}
