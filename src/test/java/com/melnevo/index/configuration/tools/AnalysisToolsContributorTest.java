/*
 * Checks the tool configurations the contributor creates through the test Host, once with defaults
 * and once with the clang-tidy and SonarLint feature toggles set as system properties. The counts
 * of 17 and 19 show each toggle adds exactly one configuration.
 */
package com.melnevo.index.configuration.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Map;

import org.conqat.engine.index.configuration.model.AnalysisConfigurationBase;
import org.conqat.engine.index.configuration.model.EAnalysisTool;
import org.junit.jupiter.api.Test;

import com.melnevo.example.Host;
import com.melnevo.index.configuration.ToolConfigurationBase;

/** Tests the registration of the tool configurations. */
class AnalysisToolsContributorTest {

	/** Each tool's supplier creates its configuration; no clang-tidy and SonarLint by default. */
	@Test
	void registersConfigurationPerTool() throws Exception {
		Map<EAnalysisTool, AnalysisConfigurationBase> configurations = new Host()
				.createConfigurations(new AnalysisToolsContributor());

		// Seventeen tools by default; clang-tidy and SonarLint are the ones left out.
		assertEquals(17, configurations.size());
		assertFalse(configurations.containsKey(EAnalysisTool.CLANG_TIDY)
				|| configurations.containsKey(EAnalysisTool.SONAR_LINT));
		// Each configuration carries its tool's name, except FINDBUGS, whose configuration is
		// called "Findbugs". The cast fails with a ClassCastException if any configuration is not
		// a ToolConfigurationBase.
		configurations.forEach((tool, configuration) -> assertEquals(
				tool == EAnalysisTool.FINDBUGS ? "Findbugs" : tool.getName(),
				((ToolConfigurationBase) configuration).getName()));
		assertEquals(ExternalAnalysisFindingsConfiguration.class,
				configurations.get(EAnalysisTool.GENERIC_FINDINGS).getClass());
	}

	/** The clang-tidy and SonarLint configurations come with their feature toggles. */
	@Test
	void featureTogglesAddClangTidyAndSonarLint() throws Exception {
		// The toggles must be set before the configurations are created. System properties are
		// JVM-wide, so the finally block clears them, leaving other tests with the defaults.
		System.setProperty("ENABLE_CLANG_TIDY", "true");
		System.setProperty("ENABLE_SONAR_LINT", "true");
		try {
			Map<EAnalysisTool, AnalysisConfigurationBase> configurations = new Host()
					.createConfigurations(new AnalysisToolsContributor());
			assertEquals(19, configurations.size());
			assertEquals(ClangTidyConfiguration.class, configurations.get(EAnalysisTool.CLANG_TIDY).getClass());
			assertEquals(SonarLintConfiguration.class, configurations.get(EAnalysisTool.SONAR_LINT).getClass());
		} finally {
			System.clearProperty("ENABLE_CLANG_TIDY");
			System.clearProperty("ENABLE_SONAR_LINT");
		}
	}
}
