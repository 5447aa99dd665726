package eu.cqse.check.framework.scanner;

/** Stand-in for the check framework's languages. */
public enum ELanguage {
	/** Java. */
	JAVA("Java"),
	/** C#. */
	CS("C#"),
	/** C/C++. */
	CPP("C/C++"),
	/** Objective-C. */
	OBJECTIVE_C("Objective-C"),
	/** ABAP. */
	ABAP("ABAP"),
	/** Simulink. */
	SIMULINK("Simulink"),
	/** Plain text. */
	TEXT("Text"),
	/** JavaScript. */
	JAVASCRIPT("JavaScript"),
	/** PHP. */
	PHP("PHP"),
	/** Kotlin. */
	KOTLIN("Kotlin"),
	/** ABAP data dictionary. */
	ABAP_DDIC("ABAP DDIC"),
	/** XML. */
	XML("XML"),
	/** MATLAB. */
	MATLAB("MATLAB"),
	/** SAP HANA views. */
	HANA_VIEW("HANA View"),
	/** IEC 61131-3 structured text. */
	IEC61131("IEC 61131-3"),
	/** Python. */
	PYTHON("Python");

	/** The readable name. */
	private final String readableName;

	/** Constructor. */
	ELanguage(String readableName) {
		this.readableName = readableName;
	}

	/** Returns the readable name. */
	public String getReadableName() {
		return readableName;
	}
}
