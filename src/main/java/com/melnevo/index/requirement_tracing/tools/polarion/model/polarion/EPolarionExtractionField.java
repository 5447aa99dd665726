/*
 * Lists the work item fields to extract from Polarion, each constant tied to the field name
 * Polarion uses.
 */
package com.melnevo.index.requirement_tracing.tools.polarion.model.polarion;

import java.util.Arrays;

public enum EPolarionExtractionField {

	ID("id"),
	TITLE("title"),
	DESCRIPTION("description"),
	AUTHOR("author"),
	CREATED("created"),
	UPDATED("updated"),
	ASSIGNEE("assignee"),
	SEVERITY("severity"),
	STATUS("status"),
	CATEGORIES("categories"),
	LINKED_WORK_ITEMS("linkedWorkItems"),
	RESOLUTION("resolution");

	private final String polarionFieldName;

	EPolarionExtractionField(String polarionFieldName) {
		this.polarionFieldName = polarionFieldName;
	}

	public String getPolarionFieldName() {
		return this.polarionFieldName;
	}

	/**
	 * Returns a new array of the Polarion field names in declaration order, from "id" to
	 * "resolution", so a new constant is included automatically.
	 */
	public static String[] valuesAsArray() {
		return Arrays.stream(values()).map(EPolarionExtractionField::getPolarionFieldName).toArray(String[]::new);
	}
}
