package org.conqat.engine.persistence.store.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.conqat.engine.persistence.store.StorageException;

/** Stand-in for the engine's storage utilities: Java serialization of stored values. */
public class StorageUtils {

	/** Serializes the object. */
	public static byte[] serialize(Object object) throws StorageException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(object);
		} catch (IOException e) {
			throw new StorageException("Could not serialize " + object, e);
		}
		return bytes.toByteArray();
	}

	/** Deserializes the bytes; null gives null. */
	@SuppressWarnings("unchecked")
	public static <T> T deserialize(byte[] bytes) throws StorageException {
		if (bytes == null) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			return (T) in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new StorageException("Could not deserialize value", e);
		}
	}

	/** Deserializes each of the values; null entries stay null. */
	public static <T> List<T> deserializeValues(List<byte[]> values) throws StorageException {
		List<T> result = new ArrayList<>();
		for (byte[] value : values) {
			result.add(deserialize(value));
		}
		return result;
	}
}
