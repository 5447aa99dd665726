package org.conqat.lib.commons.collections;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/** Stand-in for the commons library's list of pairs. */
public class PairList<S, T> implements Serializable, Iterable<Pair<S, T>> {

	private static final long serialVersionUID = 1L;

	/** The first elements. */
	private final List<S> firsts = new ArrayList<>();

	/** The second elements. */
	private final List<T> seconds = new ArrayList<>();

	/** Constructor. */
	public PairList() {
		// empty list
	}

	/** Constructor with the entries of the map. */
	public PairList(Map<S, T> map) {
		map.forEach(this::add);
	}

	/** Returns the pairs of the elements at equal positions of the two lists, which must have the same size. */
	public static <S, T> PairList<S, T> zip(List<S> firsts, List<T> seconds) {
		if (firsts.size() != seconds.size()) {
			throw new IllegalArgumentException("Lists of different sizes: " + firsts.size() + ", " + seconds.size());
		}
		PairList<S, T> result = new PairList<>();
		for (int i = 0; i < firsts.size(); i++) {
			result.add(firsts.get(i), seconds.get(i));
		}
		return result;
	}

	/** Adds a pair. */
	public void add(S first, T second) {
		firsts.add(first);
		seconds.add(second);
	}

	/** Returns the number of pairs. */
	public int size() {
		return firsts.size();
	}

	/** Returns the first element at the index. */
	public S getFirst(int i) {
		return firsts.get(i);
	}

	/** Returns the second element at the index. */
	public T getSecond(int i) {
		return seconds.get(i);
	}

	/** Returns the first elements. */
	public List<S> extractFirstList() {
		return new ArrayList<>(firsts);
	}

	/** Returns the second elements. */
	public List<T> extractSecondList() {
		return new ArrayList<>(seconds);
	}

	/** Returns a new list of the pairs the filter accepts, in their order. */
	public PairList<S, T> filter(BiPredicate<? super S, ? super T> filter) {
		PairList<S, T> result = new PairList<>();
		forEach((first, second) -> {
			if (filter.test(first, second)) {
				result.add(first, second);
			}
		});
		return result;
	}

	/** Calls the action for each pair, in order. */
	public void forEach(BiConsumer<? super S, ? super T> action) {
		for (int i = 0; i < size(); i++) {
			action.accept(firsts.get(i), seconds.get(i));
		}
	}

	/** Returns the pairs as a stream. */
	public Stream<Pair<S, T>> stream() {
		return IntStream.range(0, size()).mapToObj(i -> new Pair<>(firsts.get(i), seconds.get(i)));
	}

	@Override
	public Iterator<Pair<S, T>> iterator() {
		return stream().iterator();
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("[");
		for (int i = 0; i < size(); i++) {
			builder.append(i > 0 ? ", " : "").append('(').append(firsts.get(i)).append(',').append(seconds.get(i))
					.append(')');
		}
		return builder.append(']').toString();
	}
}
