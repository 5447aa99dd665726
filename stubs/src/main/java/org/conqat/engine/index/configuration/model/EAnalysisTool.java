package org.conqat.engine.index.configuration.model;

/** Stand-in for the engine's analysis tools whose findings can be configured. */
public enum EAnalysisTool {
	/** clang-tidy. */
	CLANG_TIDY("Clang-Tidy"),
	/** FindBugs. */
	FINDBUGS("FindBugs"),
	/** Simulink Model Advisor. */
	MODEL_ADVISOR("Model Advisor");

	/** The readable name. */
	private final String name;

	/** Constructor. */
	EAnalysisTool(String name) {
		this.name = name;
	}

	/** Returns the readable name. */
	public String getName() {
		return name;
	}
}
