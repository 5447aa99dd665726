package org.conqat.lib.commons.collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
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

	/** A function that may throw a checked exception. */
	@FunctionalInterface
	public interface FunctionWithException<T, R, E extends Exception> {

		/** Applies the function. */
		R apply(T value) throws E;
	}

	/** A consumer of two values that may throw a checked exception. */
	@FunctionalInterface
	public interface BiConsumerWithException<S, T, E extends Exception> {

		/** Consumes the two values. */
		void accept(S first, T second) throws E;
	}

	/** Returns the mapped values in the order of the collection. */
	public static <S, T> List<T> map(Collection<S> collection, Function<? super S, ? extends T> mapper) {
		return mapWithException(collection, mapper::apply);
	}

	/** Returns the mapped values in the order of the array. */
	public static <S, T> List<T> map(S[] array, Function<? super S, ? extends T> mapper) {
		return map(Arrays.asList(array), mapper);
	}

	/** Returns the distinct mapped values in the order of their first occurrence. */
	public static <S, T> List<T> mapDistinct(Collection<S> collection, Function<? super S, ? extends T> mapper) {
		Set<T> result = new LinkedHashSet<>();
		for (S element : collection) {
			result.add(mapper.apply(element));
		}
		return new ArrayList<>(result);
	}

	/** Returns a (mutable) map from each key to the value at the same position. */
	public static <K, V> Map<K, V> zipAsMap(List<K> keys, List<V> values) {
		Map<K, V> result = new HashMap<>();
		for (int i = 0; i < keys.size(); i++) {
			result.put(keys.get(i), values.get(i));
		}
		return result;
	}

	/** Calls the consumer for the elements at the same positions of both collections. */
	public static <S, T> void forEach(Collection<S> first, Collection<T> second, BiConsumer<S, T> consumer) {
		forEachWithException(first, second, consumer::accept);
	}

	/** Calls the consumer for the elements at the same positions of both collections. */
	public static <S, T, E extends Exception> void forEachWithException(Collection<S> first, Collection<T> second,
			BiConsumerWithException<S, T, E> consumer) throws E {
		if (first.size() != second.size()) {
			throw new IllegalArgumentException("Collections differ in size: " + first.size() + " " + second.size());
		}
		Iterator<T> secondIterator = second.iterator();
		for (S element : first) {
			consumer.accept(element, secondIterator.next());
		}
	}

	/** Returns the elements contained in both collections. */
	public static <T> Set<T> intersectionSet(Collection<T> first, Collection<T> second) {
		Set<T> result = new HashSet<>(first);
		result.retainAll(second);
		return result;
	}

	/** Returns an unmodifiable view of the set. */
	public static <T> Set<T> asUnmodifiable(Set<T> set) {
		return Collections.unmodifiableSet(set);
	}

	/** Returns a sorted list of the elements. */
	public static <T> List<T> sort(Collection<T> collection, Comparator<? super T> comparator) {
		List<T> result = new ArrayList<>(collection);
		result.sort(comparator);
		return result;
	}

	/** Returns the set of the elements that the filter accepts. */
	public static <T> Set<T> filterToSet(Collection<T> collection, Predicate<? super T> filter) {
		return new HashSet<>(filter(collection, filter));
	}

	/** Returns the mapped values in the order of the collection; the mapper may throw. */
	public static <S, T, E extends Exception> List<T> mapWithException(Collection<S> collection,
			FunctionWithException<? super S, ? extends T, E> mapper) throws E {
		List<T> result = new ArrayList<>(collection.size());
		for (S element : collection) {
			result.add(mapper.apply(element));
		}
		return result;
	}
}
