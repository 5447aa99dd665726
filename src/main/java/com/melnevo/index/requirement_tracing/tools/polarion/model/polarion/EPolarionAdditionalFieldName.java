/*
 * Maps three additional Polarion fields to display labels and lists those labels in declaration
 * order.
 */
package com.melnevo.index.requirement_tracing.tools.polarion.model.polarion;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Additional Polarion fields with their readable names.
 */
public enum EPolarionAdditionalFieldName {

	COMPONENTS("Components"),
	SEVERITY("Severity"),
	RESOLUTION("Resolution");

	private final String readableName;

	EPolarionAdditionalFieldName(String readableName) {
		this.readableName = readableName;
	}

	public String getReadableName() {
		return this.readableName;
	}

	/**
	 * Returns a new list of every label in declaration order, here Components, Severity,
	 * Resolution, so a new constant is included automatically.
	 */
	public static List<String> readableNamesAsList() {
		return Arrays.stream(values()).map(EPolarionAdditionalFieldName::getReadableName).collect(Collectors.toList());
	}
}
