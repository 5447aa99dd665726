package org.conqat.lib.commons.collections;

/** Stand-in for the commons library's pair (an {@link ImmutablePair} in this stand-in). */
public class Pair<S, T> extends ImmutablePair<S, T> {

	private static final long serialVersionUID = 1L;

	/** Constructor. */
	public Pair(S first, T second) {
		super(first, second);
	}
}
