/*
 * Maps a Polarion status option id to one of a fixed set of statuses, falling back to UNKNOWN.
 */
package com.melnevo.index.requirement_tracing.tools.polarion.model.polarion;

import com.polarion.ws.TrackerWebService_types.EnumOptionId;

import org.conqat.lib.commons.enums.EnumUtils;

/**
 * Default Statuses a Polarion requirement can have. Any other status is mapped to {@link #UNKNOWN}.
 */
public enum EPolarionDefaultRequirementStatus {

	OPEN("Open"),
	DRAFT("Draft"),
	REVIEWED("Reviewed"),
	APPROVED("Approved"),
	REJECTED("Rejected"),
	UNKNOWN("Unknown");

	private final String readableName;

	EPolarionDefaultRequirementStatus(String readableName) {
		this.readableName = readableName;
	}

	/**
	 * Gives the readable name, e.g. "Approved", not the constant name; use name() where the
	 * constant name is needed.
	 */
	@Override
	public String toString() {
		return this.readableName;
	}

	/**
	 * Upper-cases the id and looks up the constant of that name, so "draft" gives DRAFT; a null
	 * option, null id or unmatched name gives UNKNOWN.
	 */
	public static EPolarionDefaultRequirementStatus resolve(EnumOptionId statusEnumId) {
		if (statusEnumId == null || statusEnumId.getId() == null)
			return UNKNOWN;
		EPolarionDefaultRequirementStatus status = EnumUtils.valueOf(EPolarionDefaultRequirementStatus.class, statusEnumId.getId().toUpperCase());
		if(status == null) {
			return UNKNOWN;
		}
		return status;
	}
}
