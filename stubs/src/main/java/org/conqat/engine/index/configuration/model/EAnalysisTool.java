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
	SONAR_LINT("SonarLint"),
	/** Melnevo's own analyses. */
	MELNEVO("Melnevo"),
	/** StyleCop. */
	STYLECOP("StyleCop"),
	/** The clang compiler warnings. */
	CLANG("Clang"),
	/** PC-lint. */
	PC_LINT("PC-lint"),
	/** FxCop. */
	FXCOP("FxCop"),
	/** SPCop. */
	SPCOP("SPCop"),
	/** The C# compiler warnings. */
	CS_COMPILER("C# Compiler"),
	/** Pylint. */
	PYLINT("Pylint"),
	/** SAP Code Inspector. */
	CODE_INSPECTOR("Code Inspector"),
	/** ESLint. */
	ESLINT("ESLint"),
	/** TSLint. */
	TSLINT("TSLint"),
	/** Metrics uploaded from outside. */
	CUSTOM_METRICS("Custom Metrics"),
	/** Cppcheck. */
	CPPCHECK("Cppcheck"),
	/** Astr\u00e9e. */
	ASTREE("Astr\u00e9e"),
	/** Findings of any other tool, uploaded in the generic findings format. */
	GENERIC_FINDINGS("Generic Findings");

	/** The tools whose findings are uploaded in a generic format and configured alike. */
	public static final Iterable<EAnalysisTool> CUSTOM_FINDINGS_TOOLS = List.of(GENERIC_FINDINGS);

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
