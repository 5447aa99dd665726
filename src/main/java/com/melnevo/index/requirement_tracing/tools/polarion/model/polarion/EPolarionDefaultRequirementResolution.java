/*
 * Maps a Polarion resolution option id to one of a fixed set of resolutions, falling back to
 * UNKNOWN.
 */
package com.melnevo.index.requirement_tracing.tools.polarion.model.polarion;

import com.polarion.ws.TrackerWebService_types.EnumOptionId;

import org.conqat.lib.commons.enums.EnumUtils;

/**
 * Default Resolutions a Polarion requirement can have. Any other resolution is mapped to {@link #UNKNOWN}.
 */
public enum EPolarionDefaultRequirementResolution {

	OBSOLETE("Obsolete"),
	DUPLICATE("Duplicate"),
	INVALID("Invalid"),
	LATER("Later"),
	UNKNOWN("Unknown");

	private final String readableName;

	EPolarionDefaultRequirementResolution(String readableName) {
		this.readableName = readableName;
	}

	/**
	 * Gives the readable name, e.g. "Obsolete", not the constant name; use name() where the
	 * constant name is needed.
	 */
	@Override
	public String toString() {
		return this.readableName;
	}

	/**
	 * Upper-cases the id and looks up the constant of that name, so "later" gives LATER; a null
	 * option, null id or unmatched name gives UNKNOWN.
	 */
	public static EPolarionDefaultRequirementResolution resolve(EnumOptionId resolutionEnumId) {
		if (resolutionEnumId == null || resolutionEnumId.getId() == null)
			return UNKNOWN;
		EPolarionDefaultRequirementResolution resolution = EnumUtils.valueOf(EPolarionDefaultRequirementResolution.class, resolutionEnumId.getId().toUpperCase());
		if(resolution == null) {
			return UNKNOWN;
		}
		return resolution;
	}
}
