package com.melnevo.index.configuration.tools;

import java.util.Optional;

/** The Model Advisor checks whose results are imported from Model Advisor reports. */
public enum EModelAdvisorCheck {

	/** Simulink check for signals resolved to signal objects implicitly. */
	IMPLICIT_SIGNAL_RESOLUTION("Check for implicit signal resolution", "Simulink",
			"https://www.mathworks.com/help/simulink/slref/simulink-checks.html"),

	/** Simulink check for unconnected lines and ports. */
	UNCONNECTED_OBJECTS("Identify unconnected lines, input ports, and output ports", "Simulink",
			"https://www.mathworks.com/help/simulink/slref/simulink-checks.html"),

	/** Modeling guideline check for subsystem names. */
	SUBSYSTEM_NAMES("Check subsystem names", "Modeling Standards", null),

	/** Stands for all report items of checks that have no entry here. */
	MELNEVO_UNSUPPORTED_MODEL_ADVISOR_CHECK("Unsupported Model Advisor check", "Unsupported Checks", null),

	/** The model metrics item of Nordex's Model Advisor reports. */
	NORDEX_MODEL_METRICS("Model metrics", "Nordex", null);

	/** The name of the check as Model Advisor reports it. */
	private final String name;

	/** The group of the check. */
	private final String group;

	/** The link to the documentation of the check, or null. */
	private final String link;

	/** Constructor. */
	EModelAdvisorCheck(String name, String group, String link) {
		// Fields are final and set only here, so each constant's name, group and link never
		// change.
		this.name = name;
		this.group = group;
		this.link = link;
	}

	/** Returns the name. */
	public String getName() {
		// The name is returned exactly as given, with no trimming or case change.
		return name;
	}

	/** Returns the group. */
	public String getGroup() {
		return group;
	}

	/** Returns the link to the documentation, if there is one. */
	public Optional<String> getLink() {
		// Wrapping the nullable link means callers get an empty Optional, never null, for
		// constants built without a link.
		return Optional.ofNullable(link);
	}
}
