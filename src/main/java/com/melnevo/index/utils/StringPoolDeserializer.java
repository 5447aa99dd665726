package com.melnevo.index.utils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/** Base class of deserializers for the data written by a {@link StringPoolSerializer}. */
public abstract class StringPoolDeserializer {

	/** The pooled strings by position. */
	private String[] pool;

	/** Reads the pool and then the data. */
	public void deserialize(byte[] data) {
		try (DataInputStream din = new DataInputStream(new ByteArrayInputStream(data))) {
			// The count and strings are read in the order the serializer writes them: an int, then
			// one writeUTF string per position.
			pool = new String[din.readInt()];
			for (int i = 0; i < pool.length; i++) {
				pool[i] = din.readUTF();
			}
			// The pool must be filled before the data is read, because readString looks positions
			// up in it.
			deserializeData(din);
		} catch (IOException e) {
			throw new UncheckedIOException("Could not deserialize data", e);
		}
	}

	/** Reads the data, using {@link #readString(DataInputStream)} for pooled strings. */
	protected abstract void deserializeData(DataInputStream din) throws IOException;

	/** Reads a reference to a pooled string and returns the string. */
	protected String readString(DataInputStream din) throws IOException {
		int position = din.readInt();
		// A position outside the pool becomes an IOException, which deserialize then wraps in an
		// UncheckedIOException.
		if (position < 0 || position >= pool.length) {
			throw new IOException("Invalid string pool position " + position);
		}
		return pool[position];
	}
}
