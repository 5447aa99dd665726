package org.conqat.engine.dotnet.stylecop;

/** Stand-in for the engine's StyleCop report attributes. */
public enum EStyleCopAttribute {
	/** The rule name. */
	Rule,
	/** The rule id. */
	RuleId,
	/** The line. */
	LineNumber,
	/** The source file. */
	Source
}
