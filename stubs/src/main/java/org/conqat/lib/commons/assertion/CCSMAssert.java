package org.conqat.lib.commons.assertion;

/** Stand-in for the commons library's assertions: a failed assertion is an {@link AssertionError}. */
public class CCSMAssert {

	/** Fails with the message. */
	public static void fail(String message) throws AssertionError {
		throw new AssertionError(message);
	}
}
