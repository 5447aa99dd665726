package com.melnevo.index.testgap;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Information on one method of a file in one revision: when its body last changed, and the index keys of its
 * {@link MethodLocation} in each parent revision (one entry per parent, null where the method has no predecessor).
 */
public class MethodInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Timestamp of the commit that last changed the method. */
	private final long lastChangedTimestamp;

	/** Location keys of the predecessors, one per parent; null entries for none. */
	private final ArrayList<String> predecessorKeys;

	/** Constructor. */
	public MethodInfo(long lastChangedTimestamp, List<String> predecessorKeys) {
		this.lastChangedTimestamp = lastChangedTimestamp;
		// The copy keeps later changes to the caller's list out of this info; null entries are
		// kept.
		this.predecessorKeys = new ArrayList<>(predecessorKeys);
	}

	/** Returns the timestamp of the commit that last changed the method. */
	public long getLastChangedTimestamp() {
		return lastChangedTimestamp;
	}

	/** Returns the location keys of the predecessors, one per parent (null where there is none). */
	public List<String> getPredecessorKeys() {
		return Collections.unmodifiableList(predecessorKeys);
	}

	/** Writes this method info to the stream. */
	public void serializeTo(DataOutputStream dos) throws IOException {
		// Layout: timestamp, entry count, then per entry a presence flag and, only if set, the
		// key. deserializeFrom reads in exactly this order.
		dos.writeLong(lastChangedTimestamp);
		dos.writeInt(predecessorKeys.size());
		for (String key : predecessorKeys) {
			// writeUTF cannot write null, so the flag marks a missing predecessor; each present
			// key must fit in 65535 encoded bytes or writeUTF throws.
			dos.writeBoolean(key != null);
			if (key != null) {
				dos.writeUTF(key);
			}
		}
	}

	/** Reads a method info written by {@link #serializeTo(DataOutputStream)}. */
	public static MethodInfo deserializeFrom(DataInputStream din) throws IOException {
		long lastChangedTimestamp = din.readLong();
		int count = din.readInt();
		// A negative count read from a corrupt stream makes the ArrayList constructor throw.
		List<String> predecessorKeys = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
			predecessorKeys.add(din.readBoolean() ? din.readUTF() : null);
		}
		return new MethodInfo(lastChangedTimestamp, predecessorKeys);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof MethodInfo && ((MethodInfo) other).lastChangedTimestamp == lastChangedTimestamp
				&& ((MethodInfo) other).predecessorKeys.equals(predecessorKeys);
	}

	@Override
	public int hashCode() {
		return Objects.hash(lastChangedTimestamp, predecessorKeys);
	}
}
