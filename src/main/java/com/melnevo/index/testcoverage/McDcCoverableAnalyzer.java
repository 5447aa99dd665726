package com.melnevo.index.testcoverage;

import java.util.List;

import org.conqat.engine.core.core.ConQATException;
import org.conqat.engine.index.shared.TokenElementInfo;

import eu.cqse.check.framework.scanner.ELanguage;
import eu.cqse.check.framework.scanner.ETokenType;
import eu.cqse.check.framework.scanner.IToken;
import eu.cqse.check.framework.scanner.ScannerUtils;

/**
 * Counts the MC/DC coverable elements of a file from its source. MC/DC coverage is recorded for C/C++ only; files
 * of other languages have no coverable elements. A decision is the condition of an {@code if}, {@code while} or
 * {@code for} statement; each of its conditions (one, plus one per {@code &&} or {@code ||}) is a coverable element.
 */
public class McDcCoverableAnalyzer {

	/** Counts the coverable elements of the file. */
	public Result analyze(TokenElementInfo element) throws ConQATException {
		if (element.getLanguage() != ELanguage.CPP) {
			return new Result(0);
		}
		List<IToken> tokens = ScannerUtils.getTokens(element.getText(), element.getLanguage());
		int coverableCount = 0;
		// Stops one token early, since each keyword is checked against the token after it.
		for (int i = 0; i + 1 < tokens.size(); i++) {
			ETokenType type = tokens.get(i).getType();
			if ((type == ETokenType.IF || type == ETokenType.WHILE || type == ETokenType.FOR)
					&& tokens.get(i + 1).getType() == ETokenType.LPAREN) {
				// Counting starts at the opening parenthesis; the outer loop does not skip the
				// header, so "if (a && b || c)" adds 3.
				coverableCount += countConditions(tokens, i + 1, type == ETokenType.FOR);
			}
		}
		return new Result(coverableCount);
	}

	/**
	 * Counts the conditions of the decision in the parentheses opened at the given token. Of a {@code for} header
	 * only the part between the first and the second semicolon is the decision; an empty decision has no conditions.
	 */
	private static int countConditions(List<IToken> tokens, int open, boolean isFor) {
		int depth = 0;
		int semicolons = 0;
		int conditions = 0;
		boolean empty = true;
		for (int i = open; i < tokens.size(); i++) {
			ETokenType type = tokens.get(i).getType();
			if (type == ETokenType.LPAREN) {
				depth++;
			} else if (type == ETokenType.RPAREN) {
				depth--;
			} else if (type == ETokenType.SEMICOLON && isFor && depth == 1) {
				semicolons++;
				continue;
			}
			// The closing parenthesis brings depth back to 0 and ends the scan; an unbalanced
			// header runs to the end of the tokens.
			if (depth == 0) {
				break;
			}
			// The opening parenthesis is skipped; in a for header only tokens between the first
			// and second semicolon count, so "for (i = 0; a && b; i++)" gives 2 and "for (;;)"
			// gives 0.
			if (i > open && (!isFor || semicolons == 1)) {
				empty = false;
				if (type == ETokenType.ANDAND || type == ETokenType.OROR) {
					conditions++;
				}
			}
		}
		if (empty) {
			return 0;
		}
		// One condition more than the operators joining them: "a && b || c" has two operators and
		// three conditions.
		return conditions + 1;
	}

	/** The result of the analysis of one file. */
	public static class Result {

		/** The number of coverable elements. */
		private final int coverableCount;

		/** Constructor. */
		private Result(int coverableCount) {
			this.coverableCount = coverableCount;
		}

		/** Returns the number of coverable elements. */
		public int getCoverableCount() {
			return coverableCount;
		}
	}
}
