package org.conqat.engine.dotnet.stylecop;

/** Stand-in for the engine's StyleCop report elements. */
public enum EStyleCopElement {
	/** A violation. */
	Violation
}
