/*
 * Checks that the requirements index, over an in-memory store, keeps one entry per requirement id
 * and that the later of two same-id requirements wins.
 */
package com.melnevo.index.requirement_tracing.index;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.conqat.engine.persistence.store.mem.InMemoryStore;
import org.junit.jupiter.api.Test;

import com.melnevo.index.requirement_tracing.model.Requirement;

/** Tests the requirements index. */
class RequirementsIndexTest {

	/** Of two requirements with the same id, the later one is stored. */
	@Test
	void keepsLastOfDuplicateIds() throws Exception {
		RequirementsIndex index = new RequirementsIndex(new InMemoryStore());
		// Both requirements share id R-1 and differ only in the second builder argument and the
		// subject, so the stored subject shows which one was kept.
		index.storeRequirements(List.of(
				new Requirement.RequirementBuilder("R-1", 1, List.of(), List.of(), "u", null).subject("old").build(),
				new Requirement.RequirementBuilder("R-1", 2, List.of(), List.of(), "u", null).subject("new").build()));

		assertEquals(List.of("R-1"), index.getAllKeys());
		assertEquals("new", index.getValue("R-1").getSubject());
	}
}
