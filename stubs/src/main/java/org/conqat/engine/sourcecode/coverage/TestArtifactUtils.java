package org.conqat.engine.sourcecode.coverage;

/** Stand-in for the engine's test artifact utilities: test artifacts are the tests that test-wise coverage names. */
public class TestArtifactUtils {

	/** The uniform path prefix of test artifacts. */
	private static final String TEST_ARTIFACT_PREFIX = "-test-/";

	/** Whether the uniform path denotes a test artifact rather than a file of the project. */
	public static boolean isTestArtifact(String uniformPath) {
		return uniformPath.startsWith(TEST_ARTIFACT_PREFIX);
	}
}
