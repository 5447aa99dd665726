package org.conqat.lib.commons.collections;

import java.io.Serializable;
import java.util.Objects;

/** Stand-in for the commons library's pair of two values. */
public class ImmutablePair<S, T> implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The first value. */
	private final S first;

	/** The second value. */
	private final T second;

	/** Constructor. */
	public ImmutablePair(S first, T second) {
		this.first = first;
		this.second = second;
	}

	/** Returns the first value. */
	public S getFirst() {
		return first;
	}

	/** Returns the second value. */
	public T getSecond() {
		return second;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ImmutablePair && Objects.equals(first, ((ImmutablePair<?, ?>) other).first)
				&& Objects.equals(second, ((ImmutablePair<?, ?>) other).second);
	}

	@Override
	public int hashCode() {
		return Objects.hash(first, second);
	}
}
