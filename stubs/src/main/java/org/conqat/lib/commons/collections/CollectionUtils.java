package org.conqat.lib.commons.collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/** Stand-in for the commons library's collection utilities. */
public class CollectionUtils {

	/** Returns a hash set of the elements. */
	@SafeVarargs
	public static <T> HashSet<T> asHashSet(T... elements) {
		return new HashSet<>(Arrays.asList(elements));
	}

	/** Returns the elements that the filter accepts, in their order. */
	public static <T> List<T> filter(Collection<T> collection, Predicate<? super T> filter) {
		List<T> result = new ArrayList<>();
		for (T element : collection) {
			if (filter.test(element)) {
				result.add(element);
			}
		}
		return result;
	}

	/** Returns the elements of both collections, each once, in the order they first appear. */
	public static <T> Set<T> unionSet(Collection<T> first, Collection<T> second) {
		Set<T> union = new LinkedHashSet<>(first);
		union.addAll(second);
		return union;
	}

	/** Whether the collection is null or empty. */
	public static boolean isNullOrEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	/** Returns a new, modifiable list of the elements in their natural order. */
	public static <T extends Comparable<? super T>> List<T> sort(Collection<T> elements) {
		List<T> sorted = new ArrayList<>(elements);
		Collections.sort(sorted);
		return sorted;
	}

	/** Returns an unmodifiable empty list. */
	public static <T> List<T> emptyList() {
		return Collections.emptyList();
	}
}
