package com.melnevo.index.configuration.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.conqat.engine.index.configuration.model.AnalysisGroupDescriptor;
import org.conqat.engine.index.configuration.model.QualityIndicatorTemplate;
import org.conqat.engine.index.configuration.project.ProjectCreationProxy;
import org.conqat.engine.index.configuration.project.TriggerBuilder;
import org.junit.jupiter.api.Test;

import com.melnevo.example.Host;
import com.melnevo.index.findings.sonarlint.SonarLintRunner;

/** Tests the SonarLint configuration through the host. */
class SonarLintConfigurationTest {

	/**
	 * Each shipped rule is a finding in its group, under the group's quality indicator and in the findings schema; the
	 * trigger runs the SonarLint step with the active rules.
	 */
	@Test
	void configuresSonarLint() throws Exception {
		SonarLintConfiguration configuration = new SonarLintConfiguration();
		Host host = new Host();
		// Keyed by group name, so two groups with the same name in different indicators would
		// overwrite each other.
		Map<String, String> groups = new HashMap<>();
		for (QualityIndicatorTemplate indicator : host.registerQualityIndicators(configuration)
				.getQualityIndicatorTemplates()) {
			for (AnalysisGroupDescriptor group : indicator.getAnalysisGroups()) {
				groups.put(group.getName(), indicator.getName() + ": " + group.getFindings().size());
			}
		}
		assertEquals("Error Handling: 2", groups.get("Logging"));
		assertEquals("Security: 1", groups.get("Hard-Coded Credentials"));

		ProjectCreationProxy proxy = host.configureProject(configuration);
		TriggerBuilder trigger = proxy.getTriggers().get(0);
		assertEquals(SonarLintRunner.class, trigger.getStepClass());
		// The rule names passed to the step must equal the schema entries, in the same order.
		assertEquals(new ArrayList<>(proxy.getFindingsSchema().get("SonarLint").keySet()),
				trigger.getBlockParameters().get("check.name"));
		// The shipped rule set has 6 rules.
		assertEquals(6, trigger.getBlockParameters().get("check.name").size());
	}
}
