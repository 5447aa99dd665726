/*
 * Maps a Polarion severity option id to one of a fixed set of severities, falling back to UNKNOWN.
 */
package com.melnevo.index.requirement_tracing.tools.polarion.model.polarion;

import com.polarion.ws.TrackerWebService_types.EnumOptionId;

import org.conqat.lib.commons.enums.EnumUtils;

/**
 * Default Severities a Polarion requirement can have. Any other severity is mapped to {@link #UNKNOWN}.
 */
public enum EPolarionDefaultRequirementSeverity {

	MUST_HAVE("Must have"),
	SHOULD_HAVE("Should have"),
	NICE_TO_HAVE("Nice to have"),
	WILL_NOT_HAVE("Will not have"),
	UNKNOWN("Unknown");

	private final String readableName;

	EPolarionDefaultRequirementSeverity(String readableName) {
		this.readableName = readableName;
	}

	/**
	 * Gives the readable name, e.g. "Must have", not the constant name; use name() where the
	 * constant name is needed.
	 */
	@Override
	public String toString() {
		return this.readableName;
	}

	/**
	 * Upper-cases the id and looks up the constant of that name, so "should_have" gives
	 * SHOULD_HAVE; a null option, null id or unmatched name gives UNKNOWN.
	 */
	public static EPolarionDefaultRequirementSeverity resolve(EnumOptionId severityEnumId) {
		if (severityEnumId == null || severityEnumId.getId() == null)
			return UNKNOWN;
		EPolarionDefaultRequirementSeverity severity = EnumUtils.valueOf(EPolarionDefaultRequirementSeverity.class, severityEnumId.getId().toUpperCase());
		if(severity == null) {
			return UNKNOWN;
		}
		return severity;
	}
}
