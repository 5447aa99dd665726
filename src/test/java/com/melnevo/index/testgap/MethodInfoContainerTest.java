/*
 * Exercises a per-file method info container: region-keyed entries are found whatever the region's
 * class, merging lets the second container win on a shared region, the result survives a serialize
 * and deserialize round trip, and the method info index returns the stored entry with its
 * predecessor keys.
 */
package com.melnevo.index.testgap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.conqat.lib.commons.region.OffsetBasedRegion;
import org.junit.jupiter.api.Test;

import com.melnevo.example.Host;

/** Tests the method info container: storing, region normalization, merging and serialization. */
class MethodInfoContainerTest {

	/** A region of a subclass, which the container stores and finds as the plain region. */
	private static OffsetBasedRegion subclassRegion(int start, int end) {
		return new OffsetBasedRegion(start, end) {
			private static final long serialVersionUID = 1L;
		};
	}

	/** The container stores, merges and serializes the method infos of a file. */
	@Test
	void storesMergesAndSerializes() throws Exception {
		MethodInfo first = new MethodInfo(1, List.of());
		// The predecessor list includes a null entry, which the final index check must give back
		// unchanged.
		MethodInfo second = new MethodInfo(2, Arrays.asList("A.java:0-9", null));
		MethodInfoContainer container = new MethodInfoContainer();
		container.putMethodInfo(subclassRegion(20, 30), first);
		container.putMethodInfo(new OffsetBasedRegion(0, 9), first);
		assertEquals(first, container.getMethodInfo(new OffsetBasedRegion(20, 30)));
		assertEquals(first, container.getMethodInfo(subclassRegion(0, 9)));

		// Both inputs hold region 0-9; the asserts below expect the second container's info there
		// and the first container's 20-29 entry left as it was.
		MethodInfoContainer merged = MethodInfoContainer.merge(container,
				new MethodInfoContainer(Map.of(new OffsetBasedRegion(0, 9), second)));
		assertEquals(second, merged.getMethodInfo(new OffsetBasedRegion(0, 9)));
		assertEquals(first, merged.getMethodInfo(new OffsetBasedRegion(20, 30)));
		assertEquals(merged, MethodInfoContainer.deserialize(MethodInfoContainer.serialize(merged)));
		merged.removeMethodInfo(subclassRegion(20, 30));
		assertNull(merged.getMethodInfo(new OffsetBasedRegion(20, 30)));

		MethodInfoIndex index = new Host().index(MethodInfoIndex.class);
		index.setMethodInfos("A.java", merged);
		List<AssociatedMethodInfo> stored = index.getAssociatedMethodInfosForExactPath("A.java");
		// Only 0-9 remains once 20-29 is removed, so exactly one associated entry is expected.
		assertEquals(1, stored.size());
		assertEquals("A.java:0-9", stored.get(0).getLocation().toIndexKey());
		assertEquals(second.getPredecessorKeys(), stored.get(0).extractPredecessorKeys());
	}
}
