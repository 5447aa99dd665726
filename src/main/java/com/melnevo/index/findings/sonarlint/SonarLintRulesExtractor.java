/*
 * Command-line tool that asks a SonarLint engine for all its rule details and writes them as a
 * pretty-printed JSON array of Rule objects to the file named by the first argument. Each rule
 * gets an id, a message of the form name plus key in parentheses, an HTML description, a severity
 * mapped from the SonarLint severity, a category built from rule type and language, and a
 * language. An optional second argument names a semicolon-separated mapping file, read only after
 * the engine is stopped, whose entries replace severity and category of rules whose message
 * matches. Output is sorted by id.
 */
package com.melnevo.index.findings.sonarlint;

import com.melnevo.index.configuration.tools.Rule;

import eu.cqse.check.framework.core.EFindingEnablement;
import eu.cqse.check.framework.scanner.ELanguage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.conqat.engine.commons.util.JsonUtils;
import org.conqat.engine.core.core.ConQATException;
import org.conqat.lib.commons.collections.SetMap;
import org.conqat.lib.commons.filesystem.FileSystemUtils;
import org.conqat.lib.commons.string.StringUtils;
import org.sonarsource.sonarlint.core.client.api.common.RuleDetails;
import org.sonarsource.sonarlint.core.client.api.standalone.StandaloneSonarLintEngine;

/**
 * Extracts the rules from SonarLint and dumps them into a file.
 */
public class SonarLintRulesExtractor {

	/** Main */
	public static void main(String... arguments) throws ConQATException {
		// With no arguments the process exits with status 1 before any file is touched.
		if (arguments.length == 0) {
			exitWithError("Tool expects an output file as parameter.");
		}
		File outputFile = new File(arguments[0]);

		Optional<File> ruleMappingFile = Optional.empty();
		if (arguments.length >= 2) {
			ruleMappingFile = Optional.of(new File(arguments[1]));
		}

		try {
			FileSystemUtils.writeFileUTF8(outputFile, extractRulesJson(ruleMappingFile));
		} catch (IOException e) {
			exitWithError(e.toString());
		}
	}

	private static void exitWithError(String message) {
		System.err.println(message);
		System.exit(1);
	}

	/**
	 * Extracts the rules from SonarLint and returns them as an JSON array.
	 */
	public static String extractRulesJson(Optional<File> ruleMappingFile) throws ConQATException {
		List<Rule> rules = new ArrayList<>();

		File tempDirectory = null;
		StandaloneSonarLintEngine engine = null;
		try {
			// The engine needs a work directory; a fresh temporary one is used and deleted below.
			tempDirectory = Files.createTempDirectory("sonar-lint-rules-extractor").toFile();
			engine = SonarLintRunner.createEngine(tempDirectory);

			for (RuleDetails sonarLintRule : engine.getAllRuleDetails()) {
				rules.add(createRule(sonarLintRule));
			}
		} catch (IOException e) {
			throw new ConQATException(e);
		} finally {
			// The engine is stopped, also when a rule fails, before the temp directory it works in
			// is deleted.
			if (engine != null) {
				engine.stop();
			}
			if (tempDirectory != null) {
				FileSystemUtils.deleteRecursively(tempDirectory);
			}
		}

		if (ruleMappingFile.isPresent()) {
			Map<String, RuleMapping> ruleMappings = readRuleMappings(ruleMappingFile.get());
			// override rule enablements and categories
			for (Rule rule : rules) {
				// The mapping key is column 2 of the mapping file, so it must hold the full
				// message text, e.g. "Foo (k1)" for a rule named Foo with key k1.
				if (ruleMappings.containsKey(rule.message)) {
					RuleMapping ruleMapping = ruleMappings.get(rule.message);
					// Every mapping is created with YELLOW, so each matched rule ends up with
					// YELLOW severity whatever its SonarLint severity was.
					rule.severity = ruleMapping.getEnablement().name();
					rule.category = ruleMapping.getGroup();
				}
			}
		}

		// Sorting by id makes the JSON order independent of the order the engine lists rules in.
		Collections.sort(rules, Comparator.comparing(rule -> rule.id));

		return JsonUtils.serializeToJSONPrettyPrinted(rules);
	}

	private static Map<String, RuleMapping> readRuleMappings(File ruleMappingsFile) throws ConQATException {
		Map<String, RuleMapping> ruleMappings = new HashMap<String, RuleMapping>();
		SetMap<String, String> groupMapping = new SetMap<>();
		try {
			List<String> lines = FileSystemUtils.readLinesUTF8(ruleMappingsFile);
			// Starting at index 1 skips the first line as a header.
			for (int i = 1; i < lines.size(); i++) {
				String[] parts = lines.get(i).split(";");
				// Needs at least six columns: 2 is the rule message, 4 the group, 5 the quality
				// indicator; extra columns are ignored. A repeated message replaces the earlier
				// entry.
				if (parts.length >= 6) {
					String analysisGroup = parts[4];
					String qualityIndicator = parts[5];
					ruleMappings.put(parts[2], new RuleMapping(EFindingEnablement.YELLOW, analysisGroup));

					groupMapping.add(qualityIndicator, analysisGroup);
				} else {
					System.err.println("Incomplete rule mapping: " + Arrays.toString(parts));
				}
			}
		} catch (IOException e) {
			throw new ConQATException(e);
		}

		// The SetMap is keyed by quality indicator, so each printed line lists one quality indicator
		// followed by all groups mapped to it.
		for (String qualityIndicator : groupMapping.getKeys()) {
			Set<String> groups = groupMapping.getCollection(qualityIndicator);
			// Prints one statement per indicator to standard output, e.g. indicator Q with groups
			// A and B prints insertGroupMappings("Q", "A", "B"); group order follows the set.
			System.out.println(
					"insertGroupMappings(\"" + qualityIndicator + "\", \"" + StringUtils.concat(groups, "\", \"") + "\");");
		}
		return ruleMappings;
	}

	private static Rule createRule(RuleDetails sonarLintRule) {
		Rule result = new Rule();
		result.id = sonarLintRule.getKey();
		result.message = sonarLintRule.getName() + " (" + sonarLintRule.getKey() + ")";
		result.description = sonarLintRule.getHtmlDescription();
		result.severity = getEnablement(sonarLintRule).toString();
		result.category = getGroupName(sonarLintRule);
		result.language = getLanguage(sonarLintRule.getLanguageKey()).name();
		return result;
	}

	private static String getGroupName(RuleDetails rule) {
		// The rule type is split at underscores, each part gets its first letter upper-cased, the
		// parts are joined by spaces, and "/" plus the language's readable name is appended.
		return Arrays.stream(rule.getType().split("_")).map(StringUtils::toFirstUpper).collect(Collectors.joining(" "))
				+ "/" + getLanguage(rule.getLanguageKey()).getReadableName();
	}

	private static ELanguage getLanguage(String languageKey) {
		// Both "js" and "ts" map to JAVASCRIPT; any other key throws AssertionError, which aborts
		// the whole extraction.
		switch (languageKey) {
		case "java":
			return ELanguage.JAVA;
		case "js":
		case "ts":
			return ELanguage.JAVASCRIPT;
		case "php":
			return ELanguage.PHP;
		case "kotlin":
			return ELanguage.KOTLIN;
		default:
			throw new AssertionError("Unknown language key: " + languageKey);
		}
	}

	private static EFindingEnablement getEnablement(RuleDetails rule) {
		// CRITICAL and BLOCKER become RED, MAJOR becomes YELLOW, and every other severity becomes
		// OFF.
		switch (rule.getSeverity()) {
		case "CRITICAL":
		case "BLOCKER":
			return EFindingEnablement.RED;
		case "MAJOR":
			return EFindingEnablement.YELLOW;
		default:
			return EFindingEnablement.OFF;
		}
	}

	/**
	 * Replacement severity and category for one rule, read from the mapping file.
	 */
	private static class RuleMapping {
		private final EFindingEnablement enablement;
		private final String group;

		public RuleMapping(EFindingEnablement enablement, String group) {
			this.enablement = enablement;
			this.group = group;
		}

		public EFindingEnablement getEnablement() {
			return enablement;
		}

		public String getGroup() {
			return group;
		}
	}
}
