package com.melnevo.index.requirement_tracing.tools.polarion.model.polarion;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.polarion.ws.TrackerWebService_types.EnumOptionId;

/** Tests resolving Polarion status, severity and resolution option ids to the default enums. */
class EPolarionDefaultRequirementStatusTest {

	/** Ids match constants regardless of case; unknown, null and missing ids give UNKNOWN. */
	@Test
	void resolvesOptionIds() {
		// Lookup ignores case, and toString gives the display name.
		assertEquals("Draft", EPolarionDefaultRequirementStatus.resolve(new EnumOptionId("draft")).toString());
		assertEquals(EPolarionDefaultRequirementStatus.UNKNOWN,
				EPolarionDefaultRequirementStatus.resolve(new EnumOptionId("in_review")));
		// A null option and an option with a null id both give UNKNOWN instead of throwing.
		assertEquals(EPolarionDefaultRequirementStatus.UNKNOWN, EPolarionDefaultRequirementStatus.resolve(null));
		assertEquals("Nice to have",
				EPolarionDefaultRequirementSeverity.resolve(new EnumOptionId("Nice_To_Have")).toString());
		assertEquals(EPolarionDefaultRequirementSeverity.UNKNOWN,
				EPolarionDefaultRequirementSeverity.resolve(new EnumOptionId(null)));
		assertEquals("Duplicate", EPolarionDefaultRequirementResolution.resolve(new EnumOptionId("duplicate")).toString());
		assertEquals(EPolarionDefaultRequirementResolution.UNKNOWN,
				EPolarionDefaultRequirementResolution.resolve(new EnumOptionId("fixed")));
	}
}
