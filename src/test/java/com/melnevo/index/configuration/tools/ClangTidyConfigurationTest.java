/*
 * Tests the clang-tidy configuration through the test Host. It covers the indicator templates
 * built from the shipped checks, the naming of check options, the single synchronizer trigger and
 * its parallel parameter lists, and the absence of any trigger without an active check. It also
 * covers how a check name's prefix chooses its language or languages.
 */
package com.melnevo.index.configuration.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.conqat.engine.index.configuration.model.QualityIndicatorTemplate;
import org.conqat.engine.index.configuration.project.ProjectCreationProxy;
import org.conqat.engine.index.configuration.project.TriggerBuilder;
import org.junit.jupiter.api.Test;

import com.melnevo.example.Host;
import com.melnevo.index.findings.clangtidy.ClangTidySynchronizer;

import eu.cqse.check.framework.scanner.ELanguage;

/** Tests the clang-tidy configuration. */
class ClangTidyConfigurationTest {

	/**
	 * The checks of the shipped TSV are registered by category with their options; the trigger selects the active
	 * checks and hands on all options, and there is none without an active check.
	 */
	@Test
	void configuresClangTidy() throws Exception {
		Host host = new Host();
		ClangTidyConfiguration configuration = new ClangTidyConfiguration();
		// Compared as an ordered list, so the categories must register in this order.
		assertEquals(List.of("Correctness", "Security", "Comprehensibility"), host
				.registerQualityIndicators(configuration).getQualityIndicatorTemplates().stream()
				.map(QualityIndicatorTemplate::getName).toList());
		// Option names take the form "finding: option"; this is the third option of the
		// configuration.
		assertEquals("Function size: Line Threshold", configuration.getOptions().get(2).getName());

		List<TriggerBuilder> triggers = host.configureProject(configuration).getTriggers();
		assertEquals(1, triggers.size());
		assertEquals(ClangTidySynchronizer.class, triggers.get(0).getStepClass());
		// Each block parameter holds a list; "check.name" lists the active checks, while
		// "check-option.key" and "check-option.value" are parallel lists, so index 2 of both
		// describes the same option.
		Map<String, List<String>> parameters = triggers.get(0).getBlockParameters();
		assertEquals(List.of("bugprone-suspicious-semicolon", "cert-env33-c", "objc-avoid-nserror-init",
				"readability-function-size"), parameters.get("check.name"));
		assertEquals("readability-function-size.LineThreshold", parameters.get("check-option.key").get(2));
		// The value is handed on as the string it is, with no conversion.
		assertEquals("4294967295", parameters.get("check-option.value").get(2));

		// The anonymous subclass leaves no active finding group, and the result is no trigger at
		// all rather than one with an empty check list.
		ProjectCreationProxy proxy = host.configureProject(new ClangTidyConfiguration() {
			@Override
			protected List<String> getActiveFindingGroupNames() {
				return List.of();
			}
		});
		assertTrue(proxy.getTriggers().isEmpty());
	}

	/** Checks named "objc" are Objective-C, "darwin" ones also C++ for the steps that take several languages. */
	@Test
	void determinesLanguagesByCheckName() {
		// "ObjC-x" with capitals still maps to Objective-C, so the prefix check ignores case.
		assertEquals(EnumSet.of(ELanguage.OBJECTIVE_C), ClangTidyConfiguration.determineCheckLanguages("ObjC-x"));
		assertEquals(EnumSet.of(ELanguage.OBJECTIVE_C, ELanguage.CPP),
				ClangTidyConfiguration.determineCheckLanguages("darwin-x"));
		assertEquals(EnumSet.of(ELanguage.CPP), ClangTidyConfiguration.determineCheckLanguages("cert-x"));
		// Where a single language is needed, a darwin check, which maps to both languages,
		// resolves to CPP.
		assertEquals(ELanguage.OBJECTIVE_C, ClangTidyConfiguration.determineCheckLanguage("ObjC-x"));
		assertEquals(ELanguage.CPP, ClangTidyConfiguration.determineCheckLanguage("darwin-x"));
	}
}
