package com.melnevo.index.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.common.base.Preconditions;

/**
 * Base class of compact serializers: the strings added beforehand are written once at the start (count, then each
 * string), and the data written by {@link #serializeData(DataOutputStream)} refers to them by their position.
 */
public abstract class StringPoolSerializer {

	/** The pooled strings with their positions. */
	private final Map<String, Integer> pool = new LinkedHashMap<>();

	/** Adds the string to the pool (once). */
	public void addString(String string) {
		// A new string gets the current pool size as its position, and a duplicate keeps its first
		// one. Example: adding "a", "b", "a" gives a=0, b=1.
		pool.putIfAbsent(string, pool.size());
	}

	/** Writes the pool and then the data. */
	public byte[] serialize() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (DataOutputStream dos = new DataOutputStream(bytes)) {
			// The LinkedHashMap iterates in insertion order, which matches the positions, so the
			// reader's array index equals the written position.
			dos.writeInt(pool.size());
			for (String string : pool.keySet()) {
				// writeUTF throws UTFDataFormatException for a string over 65535 encoded bytes; it
				// is rethrown wrapped in an UncheckedIOException.
				dos.writeUTF(string);
			}
			serializeData(dos);
		} catch (IOException e) {
			throw new UncheckedIOException("Could not serialize data", e);
		}
		// Read only after the try, so the stream has been closed and flushed.
		return bytes.toByteArray();
	}

	/** Writes the data, using {@link #writeString(String, DataOutputStream)} for pooled strings. */
	protected abstract void serializeData(DataOutputStream dos) throws IOException;

	/** Writes a reference to the string, which must have been added to the pool. */
	protected void writeString(String string, DataOutputStream dos) throws IOException {
		Integer position = pool.get(string);
		// Every string must be added before serialize is called; an unknown string throws
		// IllegalArgumentException.
		Preconditions.checkArgument(position != null, "String not in pool: %s", string);
		dos.writeInt(position);
	}
}
