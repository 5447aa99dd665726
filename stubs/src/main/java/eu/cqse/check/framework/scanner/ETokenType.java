package eu.cqse.check.framework.scanner;

/** Stand-in for the check framework's token types, as far as the C/C++ scanner stand-in tells them apart. */
public enum ETokenType {
	/** Keyword {@code if}. */
	IF,
	/** Keyword {@code while}. */
	WHILE,
	/** Keyword {@code for}. */
	FOR,
	/** {@code (}. */
	LPAREN,
	/** {@code )}. */
	RPAREN,
	/** {@code ;}. */
	SEMICOLON,
	/** {@code &&}. */
	ANDAND,
	/** {@code ||}. */
	OROR,
	/** Any other keyword or identifier. */
	IDENTIFIER,
	/** A number, string or character literal. */
	LITERAL,
	/** Any other operator or delimiter. */
	OPERATOR,
	/** An {@code #include} directive (other preprocessor lines give no token). */
	PREPROCESSOR_INCLUDE
}
