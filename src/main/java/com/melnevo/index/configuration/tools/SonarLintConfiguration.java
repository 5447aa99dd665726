/*
 * Configures SonarLint as a rule-based analysis tool: rules fall into named groups, and each group
 * is mapped to a quality indicator through a fixed static table. The table is filled once in the
 * static initializer, before any instance exists. determineQualityIndicator reads that table,
 * while configureProject adds a parallel SonarLintRunner trigger for the active groups and then
 * hands the rest of the setup to the base class.
 */
package com.melnevo.index.configuration.tools;

import com.melnevo.index.configuration.tools.message.SonarLintMessageManager;
import com.melnevo.index.findings.sonarlint.SonarLintRunner;

import eu.cqse.check.framework.scanner.ELanguage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.conqat.engine.index.configuration.ConfigurationTemplate;
import org.conqat.engine.index.configuration.ProjectConfigurationException;
import org.conqat.engine.index.configuration.model.EAnalysisTool;
import org.conqat.engine.index.configuration.model.QualityIndicatorTemplate;
import org.conqat.engine.index.configuration.project.ProjectCreationProxy;
import org.conqat.engine.index.configuration.project.TriggerBuilder;
import org.conqat.engine.index.core.trigger.ETriggerConcurrency;
import org.conqat.lib.commons.assertion.CCSMAssert;

public class SonarLintConfiguration extends RuleBasedToolConfigurationBase {

    /** The finding category for SonarLint. */
    public static final String FINDING_CATEGORY = "sonarlint";

    /**
     * Maps a finding group name to the name of its quality indicator; written only by the static
     * initializer and only read afterwards.
     */
    private static final Map<String, String> GROUP_TO_QUALITY_INDICATOR_MAPPING = new HashMap<String, String>();

    static {
        // Each call names the quality indicator first and then the groups under it; a group listed
        // twice keeps the indicator of its last call, so Method/Function Length ends up under
        // Structure/Modularity.
        insertGroupMappings(
                "Comprehensibility",
                "Bad Practice",
                "Modernization",
                "Dead Code",
                "Test Smells",
                "Method/Function Length",
                "Formatting",
                "Member Ordering",
                "Naming",
                "Design Flaws",
                "Unused Code"
        );

        insertGroupMappings(
                "Redundancy",
                "Code Duplication/Clones"
        );

        insertGroupMappings(
                "Documentation",
                "Task Tags",
                "Commented-out Code",
                "Copyright Headers",
                "Comment Completeness",
                "Malformed Comments"
        );

        insertGroupMappings(
                "Correctness",
                "Deprecated/Critical APIs",
                "Concurrency",
                "Name Shadowing",
                "Error-prone Practices",
                "Possible Bugs",
                "Performance",
                "Compatibility",
                "API Misuse"
        );

        insertGroupMappings(
                "Security",
                "Insufficient Authority Checks",
                "Critical and Suspicious Statements",
                "Hard-Coded Credentials",
                "Potential Injection",
                "XML External Entities",
                "Cryptography",
                "Cross-Client Access",
                "Automated Code Manipulation"
        );

        insertGroupMappings(
                "Error Handling",
                "Logging",
                "Unprecise Raising",
                "Unprecise Handling",
                "Asserts",
                "Checked Exceptions"
        );

        insertGroupMappings(
                "Usability",
                "Localization"
        );

        insertGroupMappings(
                "Structure/Modularity",
                "File Size",
                "Method/Function Length",
                "Cyclomatic Complexity",
                "Nesting Depth"
        );
    }

    /**
     * Overwrites any earlier mapping for the same group; called with no group names it adds
     * nothing.
     */
    private static void insertGroupMappings(String qualityIndicator, String... groupNames) {
        for (String group : groupNames) {
            GROUP_TO_QUALITY_INDICATOR_MAPPING.put(group, qualityIndicator);
        }
    }

    @Override
    protected ELanguage getSupportedLanguage(Rule rule) {
        // The rule's language must match an ELanguage constant name exactly, because valueOf
        // throws IllegalArgumentException otherwise.
        return ELanguage.valueOf(rule.language);
    }

    /** Constructor. */
    public SonarLintConfiguration() throws ProjectConfigurationException {
        // Uses the shared message manager instance, and passes the tool's own name as the display
        // name.
        super(SonarLintMessageManager.getInstance(), EAnalysisTool.SONAR_LINT, EAnalysisTool.SONAR_LINT.getName());
    }

    @Override
    protected QualityIndicatorTemplate determineQualityIndicator(ConfigurationTemplate template, String groupName) {
        // For example, group Logging yields Error Handling, and the template then returns that
        // indicator, creating it if it does not exist yet.
        String qualityIndicatorName = GROUP_TO_QUALITY_INDICATOR_MAPPING.get(groupName);
        // A group missing from the table fails here instead of passing a null name on to the
        // template.
        CCSMAssert.isNotNull(qualityIndicatorName, "No quality indicator mapping found for group " + groupName);
        return template.getOrCreateQualityIndicatorTemplate(qualityIndicatorName);
    }

    @Override
    public void configureProject(ProjectCreationProxy proxy) throws ProjectConfigurationException {
        List<String> selectedChecks = getActiveFindingGroupNames();
        // Returning early also skips the base class configuration, so a project with no active
        // groups gets no SonarLint setup at all.
        if (selectedChecks.isEmpty()) {
            // If no checks have been selected, we don't need to apply the configuration.
            return;
        }

        TriggerBuilder triggerBuilder = new TriggerBuilder(SonarLintRunner.class, ETriggerConcurrency.PARALLEL);
        // Passes every active group name as the check.name parameter of the runner, so the runner
        // checks only those groups.
        triggerBuilder.addBlockParameters("check.name", selectedChecks);
        proxy.createTrigger(triggerBuilder);

        super.configureProject(proxy);
    }
}
