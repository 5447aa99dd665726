package com.melnevo.index.configuration.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.conqat.engine.index.configuration.model.AnalysisGroupDescriptor;
import org.conqat.engine.index.configuration.model.FindingDescriptor;
import org.conqat.engine.index.configuration.model.QualityIndicatorTemplate;
import org.conqat.lib.commons.resources.Resource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.melnevo.example.Host;
import com.melnevo.index.configuration.ToolConfigurationBase;
import com.melnevo.index.configuration.tools.RuleEnablementReader.RuleEnablementItem;

import eu.cqse.check.framework.scanner.ELanguage;

/** Tests the FindBugs and Model Advisor configurations and the tool TSV reader. */
class ToolConfigurationsTest {

	/** The header of tool TSV files. */
	private static final String HEADER = "ID in Tool\tReadable Name\tCategory\tGroup\tEnablement\n";

	/** Returns "indicator/group/enablement" of each finding the configuration registers, by finding name. */
	private static Map<String, String> findings(ToolConfigurationBase configuration) throws Exception {
		// Keyed by finding name; a name repeated in another group keeps only its last entry.
		Map<String, String> findings = new HashMap<>();
		for (QualityIndicatorTemplate indicator : new Host().registerQualityIndicators(configuration)
				.getQualityIndicatorTemplates()) {
			for (AnalysisGroupDescriptor group : indicator.getAnalysisGroups()) {
				for (FindingDescriptor finding : group.getFindings()) {
					findings.put(finding.getName(),
							indicator.getName() + "/" + group.getName() + "/" + finding.getEnablement());
				}
			}
		}
		return findings;
	}

	/** Returns the project's findings schema entries of the category after configuring it. */
	private static Map<String, FindingDescriptor> schema(ToolConfigurationBase configuration, String category)
			throws Exception {
		return new Host().configureProject(configuration).getFindingsSchema().get(category);
	}

	/** Each included FindBugs rule is a Java finding in its category's group and a schema entry. */
	@Test
	void configuresFindbugs() throws Exception {
		FindbugsConfiguration configuration = new FindbugsConfiguration();
		Map<String, String> findings = findings(configuration);
		Map<String, FindingDescriptor> schema = schema(configuration, "FindBugs");

		assertEquals("Correctness/Correctness/RED", findings.get("Possible null pointer dereference"));
		// Every registered finding has a schema entry and the schema holds no others.
		assertEquals(findings.keySet(), schema.keySet());
		assertEquals(EnumSet.of(ELanguage.JAVA), schema.get("Possible null pointer dereference").getLanguages());
	}

	/**
	 * RED prefixes win over YELLOW ones, others are OFF; ignored ids keep duplicate descriptions out; noise, testing
	 * and experimental rules are skipped unless about a method, which go to Correctness.
	 */
	@Test
	void appliesFindbugsRules() throws Exception {
		Map<String, String> findings = findings(new FindbugsConfiguration());

		// The "RED", "YELLOW" and "OFF" cases below each exercise one of the enablement rules
		// named above.
		assertEquals("Dodgy code/Dodgy code/RED", findings.get("Redundant nullcheck of value known to be non-null"));
		assertEquals("Bad practice/Bad practice/YELLOW", findings.get("Covariant equals() method defined"));
		assertEquals("Bad practice/Bad practice/OFF", findings.get("Creates an empty jar file entry"));
		assertEquals("Correctness/Correctness/OFF", findings.get("Incompatible bit masks"));
		assertEquals("Correctness/Correctness/YELLOW", findings.get("Method may fail to clean up stream or resource"));
		// These are left out either as noise, testing or experimental rules, or as duplicate
		// descriptions of ignored ids.
		for (String skipped : new String[] { "Bogus warning about a null pointer dereference",
				"Class too big for analysis", "Testing", "Unknown bug pattern" }) {
			assertNull(findings.get(skipped), skipped);
		}
	}

	/** Model Advisor checks are AUTO with their documentation link, the unsupported check OFF, all in one indicator. */
	@Test
	void configuresModelAdvisor() throws Exception {
		ModelAdvisorConfiguration configuration = new ModelAdvisorConfiguration();
		Map<String, String> findings = findings(configuration);
		Map<String, FindingDescriptor> schema = schema(configuration, "Model Advisor");

		String implicitSignals = EModelAdvisorCheck.IMPLICIT_SIGNAL_RESOLUTION.getName();
		assertEquals("Model Advisor/Simulink/AUTO", findings.get(implicitSignals));
		// A check with a documentation link gets it as an HTML description.
		assertEquals("<div><a href=\"" + EModelAdvisorCheck.IMPLICIT_SIGNAL_RESOLUTION.getLink().get()
				+ "\">Documentation</a></div>\n", schema.get(implicitSignals).getDescription());
		// A check without a link gets an empty description.
		assertEquals("", schema.get(EModelAdvisorCheck.SUBSYSTEM_NAMES.getName()).getDescription());
		assertEquals("Model Advisor/Unsupported Checks/OFF",
				findings.get(EModelAdvisorCheck.MELNEVO_UNSUPPORTED_MODEL_ADVISOR_CHECK.getName()));
		// The Nordex metrics are not registered while their toggle is off.
		assertFalse(findings.containsKey(EModelAdvisorCheck.NORDEX_MODEL_METRICS.getName()));
	}

	/** The Nordex model metrics are registered while their feature toggle is on. */
	@Test
	void registersNordexMetricsWithToggle() throws Exception {
		// The system property is cleared in the finally block so other tests see the toggle off.
		System.setProperty("ENABLE_NORDEX_MODEL_ADVISOR_REPORT_ITEM", "true");
		try {
			assertEquals("Model Advisor/Nordex/AUTO",
					findings(new ModelAdvisorConfiguration()).get(EModelAdvisorCheck.NORDEX_MODEL_METRICS.getName()));
		} finally {
			System.clearProperty("ENABLE_NORDEX_MODEL_ADVISOR_REPORT_ITEM");
		}
	}

	/** Writes the TSV text to a file and returns it as a resource. */
	private static Resource tsv(Path folder, String text) throws Exception {
		// The file name is fixed, so a second call overwrites the earlier file in the same folder.
		Path file = Files.writeString(folder.resolve("tool.tsv"), text);
		return new Resource(file.toUri().toURL());
	}

	/** The rows of a tool TSV are read by check id; unknown enablements only on request; a wrong header fails. */
	@Test
	void readsToolTsv(@TempDir Path folder) throws Exception {
		// The blank line between the rows is skipped, and "MAYBE" stands for an enablement the
		// reader does not know.
		Resource resource = tsv(folder,
				HEADER + "a-check\tA check\tCorrectness\tbugprone\tRED\n\nb-check\tB check\tSecurity\tcert\tMAYBE\n");

		Map<String, RuleEnablementItem> rules = RuleEnablementReader.readCheckEnablement(resource, true);
		RuleEnablementItem rule = rules.get("a-check");
		assertEquals("A check/Correctness/bugprone/RED", rule.readableCheckName + "/" + rule.category + "/"
				+ rule.group + "/" + rule.defaultEnablement);
		// With unknown enablements allowed, the row stays but its enablement is null.
		assertNull(rules.get("b-check").defaultEnablement);
		// Without that flag, the row with the unknown enablement is dropped.
		assertEquals(Set.of("a-check"), RuleEnablementReader.readCheckEnablement(resource, false).keySet());

		// A header other than the expected one fails with an AssertionError, not an exception.
		assertThrows(AssertionError.class,
				() -> RuleEnablementReader.readCheckEnablement(tsv(folder, "ID\tName\na\tA\n"), true));
	}
}
