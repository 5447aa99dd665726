package com.melnevo.index.comments;

/** A review comment that Melnevo places on a line of a file of a merge request. */
public interface IReviewComment {

	/** Returns the uniform path of the file the comment is placed in. */
	String getUniformPath();

	/** Returns the line (1-based) the comment is placed on. */
	int getLine();

	/** Returns the comment as markdown. */
	String getMarkdownText();
}
