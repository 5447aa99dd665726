package org.conqat.engine.index.util;

import java.util.Arrays;
import java.util.function.Supplier;

/** Stand-in for the engine's index utilities. */
public class IndexUtils {

	/** Returns the array, or, when it is empty, an array holding the one element the supplier gives. */
	public static <T> T[] ensureNotEmpty(T[] array, Supplier<T> supplier) {
		if (array.length > 0) {
			return array;
		}
		T[] result = Arrays.copyOf(array, 1);
		result[0] = supplier.get();
		return result;
	}
}
