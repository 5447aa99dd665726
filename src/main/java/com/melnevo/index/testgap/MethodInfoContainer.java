package com.melnevo.index.testgap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.conqat.engine.persistence.store.StorageException;
import org.conqat.lib.commons.collections.CollectionUtils;
import org.conqat.lib.commons.region.OffsetBasedRegion;
import org.conqat.lib.commons.region.SimpleRegion;

/**
 * Container class for a dictionary from {@link OffsetBasedRegion}s (excluding subclasses of it) to
 * {@link MethodInfo}. Hence, contains information about all methods in a file.
 */
public class MethodInfoContainer implements Serializable {

	private static final long serialVersionUID = 1L;

	private final HashMap<OffsetBasedRegion, MethodInfo> methodInfosByRegion;

	public MethodInfoContainer() {
		this.methodInfosByRegion = new HashMap<>();
	}

	public MethodInfoContainer(Map<? extends OffsetBasedRegion, ? extends MethodInfo> map) {
		this.methodInfosByRegion = new HashMap<>(map);
	}

	/**
	 * Returns all contained {@link MethodInfo}s as {@link AssociatedMethodInfo}s for the given uniform path.
	 */
	public List<AssociatedMethodInfo> getAllMethodInfos(String uniformPath) {
		List<AssociatedMethodInfo> associatedMethodInfos = new ArrayList<>();
		for (Map.Entry<OffsetBasedRegion, MethodInfo> entry : methodInfosByRegion.entrySet()) {
			associatedMethodInfos.add(new AssociatedMethodInfo(uniformPath, entry.getKey(), entry.getValue()));
		}
		return associatedMethodInfos;
	}

	/**
	 * Returns true if this container is empty
	 */
	public boolean isEmpty() {
		return this.methodInfosByRegion.isEmpty();
	}

	/**
	 * Returns a {@link MethodInfo} for the specified region
	 */
	public MethodInfo getMethodInfo(OffsetBasedRegion region) {
		// Subclasses are normalized to a plain OffsetBasedRegion so that lookups by a subclass
		// instance still hit keys stored as the base class, whose equality may include the class.
		if (region.getClass() != OffsetBasedRegion.class) {
			region = new OffsetBasedRegion(region.getStart(), region.getEnd());
		}
		return this.methodInfosByRegion.get(region);
	}

	/**
	 * Removes the {@link MethodInfo} for the specified region
	 */
	public void removeMethodInfo(OffsetBasedRegion region) {
		// The same normalization as in getMethodInfo, so that removal finds the stored key.
		if (region.getClass() != OffsetBasedRegion.class) {
			region = new OffsetBasedRegion(region.getStart(), region.getEnd());
		}
		this.methodInfosByRegion.remove(region);
	}

	/**
	 * Add the {@link MethodInfo} for the specified region
	 */
	public void putMethodInfo(OffsetBasedRegion region, MethodInfo methodInfo) {
		// Keys are always stored as plain OffsetBasedRegion; this keeps the class contract that no
		// subclass instances are keys.
		if (region.getClass() != OffsetBasedRegion.class) {
			region = new OffsetBasedRegion(region.getStart(), region.getEnd());
		}
		this.methodInfosByRegion.put(region, methodInfo);
	}

	/**
	 * Returns the live view of the backing map, so changes through it bypass the region
	 * normalization.
	 */
	public Set<Map.Entry<OffsetBasedRegion, MethodInfo>> entrySet() {
		return this.methodInfosByRegion.entrySet();
	}

	public Set<OffsetBasedRegion> keySet() {
		return this.methodInfosByRegion.keySet();
	}

	/** Merges the two given containers into a new one; entries of the second container take precedence. */
	public static MethodInfoContainer merge(MethodInfoContainer container, MethodInfoContainer newContainer) {
		MethodInfoContainer mergedContainer = new MethodInfoContainer();

		// Copy all method infos from both containers into a new one
		mergedContainer.methodInfosByRegion.putAll(container.methodInfosByRegion);
		// Applied second, so on equal regions the value from newContainer replaces the one from
		// container.
		mergedContainer.methodInfosByRegion.putAll(newContainer.methodInfosByRegion);

		return mergedContainer;
	}

	/**
	 * Reads a {@link MethodInfoContainer} from the given byte array.
	 */
	public static MethodInfoContainer deserialize(byte[] bytes) throws StorageException {
		MethodInfoContainer container = new MethodInfoContainer();

		try (ByteArrayInputStream byteArrayStream = new ByteArrayInputStream(bytes);
				DataInputStream dataStream = new DataInputStream(byteArrayStream)) {
			// The stream holds no entry count; entries are read until the bytes run out, so
			// trailing partial data surfaces as an IOException.
			while (dataStream.available() > 0) {
				int startOffset = dataStream.readInt();
				int endOffset = dataStream.readInt();
				MethodInfo methodInfo = MethodInfo.deserializeFrom(dataStream);
				// Offsets are read back in the order serialize writes them: start, end, then the
				// MethodInfo.
				container.methodInfosByRegion.put(new OffsetBasedRegion(startOffset, endOffset), methodInfo);
			}
		} catch (IOException e) {
			throw new StorageException(e.getMessage(), e);
		}

		return container;
	}

	/**
	 * Serializes the given {@link MethodInfoContainer} into a byte array.
	 */
	public static byte[] serialize(MethodInfoContainer container) throws StorageException {
		try (ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();
				DataOutputStream dataStream = new DataOutputStream(byteArrayStream)) {
			// Sorting by start and end makes the output independent of HashMap order, so equal
			// containers yield identical bytes.
			for (OffsetBasedRegion region : CollectionUtils.sort(container.methodInfosByRegion.keySet(),
					SimpleRegion.START_AND_END_COMPARATOR)) {
				dataStream.writeInt(region.getStart());
				dataStream.writeInt(region.getEnd());
				container.methodInfosByRegion.get(region).serializeTo(dataStream);
			}
			return byteArrayStream.toByteArray();
		} catch (IOException e) {
			throw new StorageException(e.getMessage(), e);
		}
	}

	@Override
	public int hashCode() {
		return Objects.hash(methodInfosByRegion);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof MethodInfoContainer) {
			MethodInfoContainer other = (MethodInfoContainer) obj;
			return Objects.equals(methodInfosByRegion, other.methodInfosByRegion);
		}
		return false;
	}

}
