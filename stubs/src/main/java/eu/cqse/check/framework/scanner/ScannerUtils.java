package eu.cqse.check.framework.scanner;

import java.util.ArrayList;
import java.util.List;

import org.conqat.engine.core.core.ConQATException;

/**
 * Stand-in for the check framework's scanner: splits C/C++ source into tokens, leaving out whitespace, comments and
 * preprocessor lines other than {@code #include}.
 */
public class ScannerUtils {

	/** Returns the tokens of the text; only C/C++ can be scanned. */
	public static List<IToken> getTokens(String text, ELanguage language) throws ConQATException {
		// Only CPP can be scanned in this stub; the framework's scanner handles the other
		// languages too instead of throwing.
		if (language != ELanguage.CPP) {
			throw new ConQATException("No scanner for " + language);
		}
		return scan(text);
	}

	/** Returns the tokens of the C/C++ or Objective-C text. */
	public static List<IToken> scan(String text) {
		List<IToken> tokens = new ArrayList<>();
		boolean lineStart = true;
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			int end = i + 1;
			ETokenType type = null;
			if (c == '\n') {
				lineStart = true;
				i++;
				continue;
			} else if (Character.isWhitespace(c)) {
				i++;
				continue;
			} else if (c == '#' && lineStart) {
				end = endOfLine(text, i, true);
				if (text.substring(i + 1, end).trim().startsWith("include")) {
					type = ETokenType.PREPROCESSOR_INCLUDE;
				}
			} else if (text.startsWith("//", i)) {
				end = endOfLine(text, i, false);
			} else if (text.startsWith("/*", i)) {
				end = text.indexOf("*/", i + 2) < 0 ? text.length() : text.indexOf("*/", i + 2) + 2;
			} else if (c == '"' || c == '\'') {
				end = endOfQuote(text, i);
				type = ETokenType.LITERAL;
			} else if (Character.isJavaIdentifierStart(c) || Character.isDigit(c)) {
				while (end < text.length() && Character.isJavaIdentifierPart(text.charAt(end))) {
					end++;
				}
				type = identifierType(text.substring(i, end));
			} else if (text.startsWith("&&", i) || text.startsWith("||", i)) {
				end = i + 2;
				type = c == '&' ? ETokenType.ANDAND : ETokenType.OROR;
			} else {
				type = c == '(' ? ETokenType.LPAREN
						: c == ')' ? ETokenType.RPAREN : c == ';' ? ETokenType.SEMICOLON : ETokenType.OPERATOR;
			}
			if (type != null) {
				tokens.add(new Token(type, text.substring(i, end)));
				lineStart = false;
			}
			i = end;
		}
		return tokens;
	}

	/** Returns the type of a word: a keyword the scanner tells apart, a literal or an identifier. */
	private static ETokenType identifierType(String word) {
		if (Character.isDigit(word.charAt(0))) {
			return ETokenType.LITERAL;
		}
		switch (word) {
		case "if":
			return ETokenType.IF;
		case "while":
			return ETokenType.WHILE;
		case "for":
			return ETokenType.FOR;
		default:
			return ETokenType.IDENTIFIER;
		}
	}

	/** Returns the end of the line starting at the position, continued after a backslash if asked. */
	private static int endOfLine(String text, int start, boolean continued) {
		int end = start;
		while (end < text.length() && (text.charAt(end) != '\n' || continued && text.charAt(end - 1) == '\\')) {
			end++;
		}
		return end;
	}

	/** Returns the end of the string or character literal starting at the position. */
	private static int endOfQuote(String text, int start) {
		int end = start + 1;
		while (end < text.length() && text.charAt(end) != text.charAt(start) && text.charAt(end) != '\n') {
			end += text.charAt(end) == '\\' ? 2 : 1;
		}
		return Math.min(end + 1, text.length());
	}

	/** A token: its type and text. */
	private static class Token implements IToken {

		/** The type. */
		private final ETokenType type;

		/** The text. */
		private final String text;

		/** Constructor. */
		private Token(ETokenType type, String text) {
			this.type = type;
			this.text = text;
		}

		@Override
		public ETokenType getType() {
			return type;
		}

		@Override
		public String getText() {
			return text;
		}
	}
}
