package org.conqat.engine.index.shared;

import java.util.List;

import eu.cqse.check.framework.scanner.ELanguage;
import eu.cqse.check.framework.scanner.IToken;
import eu.cqse.check.framework.scanner.ScannerUtils;

/** Stand-in for the engine's element info of the content index: path, language and text of a file. */
public class TokenElementInfo extends BasicTokenElementInfo {

	private static final long serialVersionUID = 1L;

	/** The language. */
	private final ELanguage language;

	/** The text. */
	private final String text;

	/** Constructor. */
	public TokenElementInfo(String uniformPath, ELanguage language, String text) {
		super(uniformPath);
		this.language = language;
		this.text = text;
	}

	/** Returns the language. */
	public ELanguage getLanguage() {
		return language;
	}

	/** Returns the text. */
	public String getText() {
		return text;
	}

	/** Returns the tokens of the text; the scanner stand-in reads C/C++ and Objective-C, other text has none. */
	public List<IToken> getTokens() {
		if (language != ELanguage.CPP && language != ELanguage.OBJECTIVE_C) {
			return List.of();
		}
		return ScannerUtils.scan(text);
	}

	/** Returns the first element detail of the type, or null: the host attaches no details to its elements. */
	public <T> T getFirstDetailOfType(Class<T> type) {
		return null;
	}

	/** Whether the whole element is filtered out: the host filters no content. */
	public boolean isFilteredCompletely() {
		return false;
	}
}
