package org.conqat.engine.index.configuration.model;

import java.util.Arrays;
import java.util.List;

/** Stand-in for the engine's analysis tools whose findings can be configured. */
public enum EAnalysisTool {
	/** clang-tidy. */
	CLANG_TIDY("Clang-Tidy"),
	/** FindBugs. */
	FINDBUGS("FindBugs"),
	/** Simulink Model Advisor. */
	MODEL_ADVISOR("Model Advisor"),
	/** RA\u00cbX, which analyzes C# files. */
	RAEX("RA\u00cbX", ".cs"),
	/** SonarLint. */
	SONAR_LINT("SonarLint");

	/** The readable name. */
	private final String name;

	/** The extensions of the files the tool analyzes. */
	private final List<String> fileExtensions;

	/** Constructor. */
	EAnalysisTool(String name, String... fileExtensions) {
		this.name = name;
		this.fileExtensions = Arrays.asList(fileExtensions);
	}

	/** Returns the readable name. */
	public String getName() {
		return name;
	}

	/** Whether the tool analyzes the file of the path, by its extension (any case). */
	public boolean supportsAnalysisForPath(String path) {
		return fileExtensions.stream().anyMatch(extension -> path.toLowerCase().endsWith(extension));
	}
}
