package eu.cqse.check.framework.scanner;

/** Stand-in for the check framework's languages. */
public enum ELanguage {
	/** Java. */
	JAVA,
	/** C#. */
	CS,
	/** C/C++. */
	CPP,
	/** Objective-C. */
	OBJECTIVE_C,
	/** ABAP. */
	ABAP,
	/** Simulink. */
	SIMULINK,
	/** Plain text. */
	TEXT
}
