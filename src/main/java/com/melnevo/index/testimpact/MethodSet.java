package com.melnevo.index.testimpact;

import com.google.common.base.Preconditions;
import com.melnevo.commons.lang.ToStringHelpers;
import com.melnevo.index.utils.StringPoolDeserializer;
import com.melnevo.index.utils.StringPoolSerializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

import javax.annotation.Nonnull;

import org.conqat.lib.commons.collections.CollectionUtils;

/**
 * An ordered set of identities of covered methods, i.e.
 * {@link MethodId#getUniformPath()}
 */
public class MethodSet implements Serializable, Iterable<MethodId> {

	private static final long serialVersionUID = 1L;

	/**
	 * The timestamp of the commit this method set is associated with
	 */
	private final long timestamp;

	/**
	 * The covered methods in sorted order based on the uniform path and
	 * {@link MethodId#getId()}. This order guarantees that the union of two method
	 * sets is consistent with the order and therefore can be easily calculated.
	 */
	private final TreeSet<MethodId> methods;

	/** Constructor */
	MethodSet(long timestamp) {
		this.timestamp = timestamp;
		this.methods = new TreeSet<>();
	}

	/** Constructor */
	MethodSet(long timestamp, Collection<MethodId> collection) {
		this.timestamp = timestamp;
		this.methods = new TreeSet<>(collection);
	}

	/** Constructor */
	private MethodSet(long timestamp, TreeSet<MethodId> treeSet) {
		this.timestamp = timestamp;
		this.methods = treeSet;
	}

	/** Copy Constructor */
	private MethodSet(MethodSet sourceMethods) {
		this.timestamp = sourceMethods.timestamp;
		this.methods = new TreeSet<>(sourceMethods.methods);
	}

	/**
	 * Returns a new method set that contains all values from the
	 * <code>minuend</code> that are not contained in the <code>subtrahend</code>
	 * Note: This can only be used if both sets have the same linearization as
	 * introduced with {@link MethodId}
	 */
	static MethodSet getRelativeComplement(MethodSet minuend, MethodSet subtrahend) {
		// The copy keeps the minuend's timestamp and leaves both inputs unchanged.
		MethodSet complement = new MethodSet(minuend);
		complement.methods.removeAll(subtrahend.methods);
		return complement;
	}

	/**
	 * Merges the two given method sets. Returns <code>a</code> if <code>b</code>
	 * == null and <code>b</code> if <code>a</code> == null and merges both sets of
	 * methods otherwise while using the minimum timestamp of both sets. When
	 * merging, the methods of <code>a</code> are shared with (and thus modified
	 * by) the result.
	 *
	 * This merging is allowed because the uniform path and {@link MethodId} are
	 * used for the linearization
	 *
	 */
	public static MethodSet merge(MethodSet a, MethodSet b) {
		if (a == null) {
			return b;
		}
		if (b == null) {
			return a;
		}
		// The result wraps a's TreeSet directly, so adding b's methods also changes a; callers
		// must not rely on a staying the same afterwards.
		MethodSet result = new MethodSet(Math.min(a.getTimestamp(), b.getTimestamp()), a.methods);
		result.methods.addAll(b.methods);
		return result;
	}

	/** Adds the given method to the set */
	public void add(MethodId method) {
		methods.add(method);
	}

	/** Adds all given methods to the set */
	public void addAll(Collection<MethodId> method) {
		methods.addAll(method);
	}

	/** Removes all the methods from the set */
	public boolean removeAll(Collection<MethodId> methods) {
		return this.methods.removeAll(methods);
	}

	@Nonnull
	@Override
	public Iterator<MethodId> iterator() {
		return methods.iterator();
	}

	/**
	 * Returns a list of the methods represented by this set. The list is
	 * unmodifiable.
	 */
	public List<MethodId> toList() {
		return Collections.unmodifiableList(new ArrayList<>(methods));
	}

	/**
	 * Returns a set of the methods represented by this set. The set is
	 * unmodifiable.
	 */
	public Set<MethodId> toSet() {
		// This is a live view, so later changes to the set can be seen through it.
		return Collections.unmodifiableSet(methods);
	}

	/** Returns the timestamp of this method set */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Maps the methods of this set using the given {@link Optional} valued map and
	 * removes all methods that are mapped to {@link Optional#empty()}. Returns
	 * whether any method was changed or removed.
	 */
	public <E extends Exception> boolean transform(
			CollectionUtils.FunctionWithException<MethodId, Optional<MethodId>, E> mapping) throws E {
		// Mapped methods are collected and added after the loop, because adding to the TreeSet
		// while iterating over it would break the iterator.
		List<MethodId> mappedMethods = new ArrayList<>(methods.size());
		boolean hadChanges = false;
		for (Iterator<MethodId> i = methods.iterator(); i.hasNext();) {
			MethodId method = i.next();
			Optional<MethodId> mappedMethod = mapping.apply(method);
			mappedMethod.ifPresent(mappedMethods::add);
			// A method mapped to itself stays in place; anything removed or renamed counts as a
			// change.
			if (!mappedMethod.isPresent() || !method.equals(mappedMethod.get())) {
				hadChanges = true;
				i.remove();
			}
		}
		// A mapped id equal to one still in the set collapses into it, so the set can shrink even
		// when nothing was mapped to empty.
		methods.addAll(mappedMethods);
		return hadChanges;
	}

	/** Returns an unmodifiable set of the contained method ids */
	public Set<MethodId> getMethodKeys() {
		return CollectionUtils.asUnmodifiable(methods);
	}

	/** Returns true if this method set is empty */
	public boolean isEmpty() {
		return methods.isEmpty();
	}

	/** Serializes this method set to a byte array. */
	byte[] serialize() {
		MethodSetSerializer methodSetSerializer = new MethodSetSerializer();
		for (MethodId method : methods) {
			// Uniform paths are added to the string pool first, so writeString in serializeData
			// can refer to them.
			methodSetSerializer.addString(method.getUniformPath());
		}
		return methodSetSerializer.serialize();
	}

	/** Deserializes a method set from the given data, or returns null for null data */
	static MethodSet deserialize(byte[] data) {
		if (data == null) {
			return null;
		}

		// A one-element array carries the result out of the deserializer callback.
		MethodSet[] result = new MethodSet[1];
		new MethodSetDeserializer(result).deserialize(data);
		return result[0];
	}

	@Override
	public String toString() {
		return ToStringHelpers.toReflectiveStringHelper(this).toString();
	}

	/** The {@link StringPoolSerializer} implementation for method sets */
	private class MethodSetSerializer extends StringPoolSerializer {

		/** {@inheritDoc} */
		@Override
		protected void serializeData(DataOutputStream dos) throws IOException {
			// Layout: timestamp, count, then per method its pooled path and long id;
			// deserializeData must read them in the same order.
			dos.writeLong(timestamp);
			dos.writeInt(methods.size());
			for (MethodId method : methods) {
				writeString(method.getUniformPath(), dos);
				dos.writeLong(method.getId());
			}

		}
	}

	/** The {@link StringPoolDeserializer} implementation for method sets */
	private static class MethodSetDeserializer extends StringPoolDeserializer {

		/** Wrapper containing the result. */
		private final MethodSet[] result;

		/** Constructor. */
		private MethodSetDeserializer(MethodSet[] result) {
			Preconditions.checkArgument(result != null && result.length == 1);
			this.result = result;
		}

		/** {@inheritDoc} */
		@Override
		protected void deserializeData(DataInputStream din) throws IOException {
			long timestamp = din.readLong();
			int count = din.readInt();
			TreeSet<MethodId> methods = new TreeSet<>();
			for (int i = 0; i < count; i++) {
				MethodId methodId = new MethodId(readString(din), din.readLong());
				methods.add(methodId);
			}

			result[0] = new MethodSet(timestamp, methods);
		}
	}
}
