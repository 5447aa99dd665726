/*
 * Checks through the test Host what the architecture conformance configuration adds to a project
 * and to the configuration template, depending on the project's languages. The project test
 * compares an ABAP project with the first option switched on against a Java project with default
 * options, counting indexes and triggers and looking at single triggers by position. Those
 * positional lookups (2, 7 and 9) hold only while the configuration adds its triggers in the same
 * order. The indicator test checks that the analysis group, its findings and its options appear
 * only for supported languages.
 */
package com.melnevo.index.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.conqat.engine.index.configuration.ConfigurationTemplate;
import org.conqat.engine.index.configuration.model.AnalysisGroupDescriptor;
import org.conqat.engine.index.configuration.model.ConfigOptionDescriptorBase;
import org.conqat.engine.index.configuration.model.FindingDescriptor;
import org.conqat.engine.index.configuration.project.ProjectCreationProxy;
import org.conqat.engine.index.configuration.project.TriggerBuilder;
import org.conqat.engine.index.core.trigger.ESchedulingParameter;
import org.conqat.engine.index.dependencies.abap.AbapThirdPartyPathsSynchronizer;
import org.conqat.engine.index.run.progress.EAnalysisState;
import org.conqat.lib.commons.collections.CollectionUtils;
import org.junit.jupiter.api.Test;

import com.melnevo.example.Host;
import com.melnevo.index.architecture.external.ArchitectureUploadStateCleanupTrigger;

import eu.cqse.check.framework.scanner.ELanguage;

/** Tests the architecture conformance configuration. */
class ArchitectureAnalysisConfigurationTest {

	/** What a project gets; the third-party synchronizer and call chain option only with ABAP. */
	@Test
	void configureProject() throws Exception {
		ArchitectureAnalysisConfiguration configuration = new ArchitectureAnalysisConfiguration();
		// Switching on the first option shows up at the third trigger as
		// "third-party-dependencies.include" with the value "true".
		configuration.getOptions().get(0).setValue("true");
		ProjectCreationProxy proxy = new Host().configureProject(configuration, EnumSet.of(ELanguage.ABAP));

		// Ten indexes in all, but only four of them named; these are compared as a list, so the
		// named indexes must iterate in exactly this order.
		assertEquals(10, proxy.getProjectIndexes().size());
		assertEquals(List.of("dependencies", "inverse-dependencies", "external-architecture-upload-changes",
				"external-architecture-commit-tree"), List.copyOf(proxy.getNamedProjectIndexes().keySet()));
		List<TriggerBuilder> triggers = proxy.getTriggers();
		// Twelve triggers for ABAP against eleven for Java below; the ABAP-only third-party
		// synchronizer at position 9 accounts for the difference.
		assertEquals(12, triggers.size());
		// Compared with Map equality, so no other block parameters may be present; the call chain
		// option was left alone and is handed on as "false".
		assertEquals(Map.of("third-party-dependencies.include", List.of("true"),
				"include-intermediary-types-in-call-chain.include", List.of("false")),
				triggers.get(2).getBlockParameters());
		// Only the period is set as a scheduling parameter of the eighth trigger: every 60
		// seconds.
		assertEquals(Map.of(ESchedulingParameter.PERIOD_SECONDS, "60"), triggers.get(7).getSchedulingParameters());
		assertEquals(AbapThirdPartyPathsSynchronizer.class, triggers.get(9).getStepClass());
		// Each analysis state, not just some, maps to exactly one post-revision trigger, the
		// upload state cleanup.
		for (EAnalysisState state : EAnalysisState.values()) {
			assertEquals(List.of(ArchitectureUploadStateCleanupTrigger.class),
					proxy.getPostRevisionAnalysisTriggers().get(state));
		}
		assertEquals(List.of("Architecture violation", "Unmatched Types"),
				List.copyOf(proxy.getFindingsSchema().get("Architecture Conformance").keySet()));

		// A fresh configuration with default options and Java only: the third-party parameter
		// reads "false", and the call chain parameter is absent altogether.
		proxy = new Host().configureProject(new ArchitectureAnalysisConfiguration(), EnumSet.of(ELanguage.JAVA));
		assertEquals(11, proxy.getTriggers().size());
		assertEquals(Map.of("third-party-dependencies.include", List.of("false")),
				proxy.getTriggers().get(2).getBlockParameters());
	}

	/** Group and indicator only for supported languages, the call chain option only for ABAP. */
	@Test
	void registerQualityIndicators() throws Exception {
		Host host = new Host();
		ArchitectureAnalysisConfiguration configuration = new ArchitectureAnalysisConfiguration();
		ConfigurationTemplate template = host.registerQualityIndicators(configuration, EnumSet.of(ELanguage.JAVA));
		AnalysisGroupDescriptor group = template.getAnalysisGroups().get(0);
		assertEquals(List.of(configuration), template.getConfigurations());
		assertEquals(List.of("Architecture violation", "Unmatched Types"),
				CollectionUtils.map(group.getFindings(), FindingDescriptor::getName));
		// Java gets only the third-party option; the ABAP registration below yields two options,
		// the second being the call chain one.
		assertEquals(List.of("Include 3rd-party dependencies"),
				CollectionUtils.map(group.getOptions(), ConfigOptionDescriptorBase::getName));
		// getOrCreate would return an empty template if none existed, so matching the group proves
		// the "Architecture" indicator was registered holding it.
		assertEquals(List.of(group),
				template.getOrCreateQualityIndicatorTemplate("Architecture").getAnalysisGroups());

		group = host.registerQualityIndicators(configuration, EnumSet.of(ELanguage.ABAP)).getAnalysisGroups().get(0);
		assertEquals(2, group.getOptions().size());

		// Neither TEXT nor KOTLIN is supported, yet the configuration is still listed; only the
		// group and indicator templates stay empty.
		template = host.registerQualityIndicators(configuration, EnumSet.of(ELanguage.TEXT, ELanguage.KOTLIN));
		assertEquals(List.of(configuration), template.getConfigurations());
		assertTrue(template.getAnalysisGroups().isEmpty() && template.getQualityIndicatorTemplates().isEmpty());
	}
}
