package org.conqat.lib.commons.assertion;

import java.util.function.Supplier;

/** Stand-in for the commons library's assertions: a failed assertion is an {@link AssertionError}. */
public class CCSMAssert {

	/** Fails with the message. */
	public static void fail(String message) throws AssertionError {
		throw new AssertionError(message);
	}

	/** Fails with the message unless the condition holds. */
	public static void isTrue(boolean condition, String message) {
		if (!condition) {
			fail(message);
		}
	}

	/** Fails with the message if the object is null. */
	public static void isNotNull(Object object, String message) {
		isTrue(object != null, message);
	}

	/** Throws an {@link AssertionError} with the supplied message unless the condition holds. */
	public static void isTrue(boolean condition, Supplier<String> message) {
		if (!condition) {
			throw new AssertionError(message.get());
		}
	}
}
