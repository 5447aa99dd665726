package com.polarion.ws.types;

/** Stand-in for Polarion's web service text type: the content of a rich text field. */
public class Text {

	/** The content. */
	private final String content;

	/** Constructor. */
	public Text(String content) {
		this.content = content;
	}

	/** Returns the content. */
	public String getContent() {
		return content;
	}
}
