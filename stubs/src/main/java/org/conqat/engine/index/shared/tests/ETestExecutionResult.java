package org.conqat.engine.index.shared.tests;

/** Stand-in for the engine's result of a test execution, from the best to the worst. */
public enum ETestExecutionResult {
	/** The test passed. */
	PASSED,
	/** The test was ignored. */
	IGNORED,
	/** The test was skipped. */
	SKIPPED,
	/** The test failed. */
	FAILURE,
	/** The test could not run to its end. */
	ERROR
}
