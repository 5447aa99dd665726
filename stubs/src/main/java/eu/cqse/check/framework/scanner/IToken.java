package eu.cqse.check.framework.scanner;

/** Stand-in for the check framework's token. */
public interface IToken {

	/** Returns the type of the token. */
	ETokenType getType();

	/** Returns the text of the token. */
	String getText();
}
