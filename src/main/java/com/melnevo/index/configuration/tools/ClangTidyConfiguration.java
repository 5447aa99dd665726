package com.melnevo.index.configuration.tools;

import com.google.common.annotations.VisibleForTesting;
import com.melnevo.index.configuration.ToolConfigurationBase;
import com.melnevo.index.findings.clangtidy.ClangTidySynchronizer;

import eu.cqse.check.framework.core.EFindingEnablement;
import eu.cqse.check.framework.scanner.ELanguage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.conqat.engine.index.configuration.ConfigurationTemplate;
import org.conqat.engine.index.configuration.ProjectConfigurationException;
import org.conqat.engine.index.configuration.model.AnalysisGroupDescriptor;
import org.conqat.engine.index.configuration.model.ConfigOptionDescriptorBase;
import org.conqat.engine.index.configuration.model.EAnalysisTool;
import org.conqat.engine.index.configuration.model.FindingDescriptor;
import org.conqat.engine.index.configuration.model.IConfigOptionDescriptorBehaviour;
import org.conqat.engine.index.configuration.model.QualityIndicatorTemplate;
import org.conqat.engine.index.configuration.model.StringOptionDescriptor;
import org.conqat.engine.index.configuration.project.ProjectCreationProxy;
import org.conqat.engine.index.configuration.project.TriggerBuilder;
import org.conqat.engine.index.core.trigger.ETriggerConcurrency;
import org.conqat.engine.text.identifier.CompoundBreaker;
import org.conqat.lib.commons.assertion.CCSMAssert;
import org.conqat.lib.commons.collections.PairList;
import org.conqat.lib.commons.resources.Resource;
import org.conqat.lib.commons.string.StringUtils;

/** {@link IToolConfiguration} for clang-tidy. */
public class ClangTidyConfiguration extends ToolConfigurationBase {

	/**
	 * Pattern to remove the heading of a clang-tidy check documentation, i.e.
	 * everything up to and including the first run of equals signs.
	 */
	private static final Pattern DESCRIPTION_REMOVE_HEADING_PATTERN = Pattern.compile("(?s)^.*?====+");

	/**
	 * Pattern to remove redirect targets (e.g.
	 * <code>`cert-dcl54-cpp` redirects here as an alias for this check.</code>
	 * ).
	 */
	private static final Pattern DESCRIPTION_REMOVE_REDIRECT_TARGET_PATTERN = Pattern.compile(
			"`[^`]*`\\s+redirects\\s+here\\s+as\\s+an\\s+alias\\s+for\\s+this\\s+check.\\s*");

	/**
	 * Pattern to match the options section, starting either at an
	 * {@code Options} heading or at the first {@code .. option::} directive, up
	 * to the end of the text.
	 */
	private static final Pattern DESCRIPTION_OPTIONS_SECTION_PATTERN = Pattern
			.compile("(?s)\n(Options?\\s*|.. option::.*?)\n.*$");

	/** Pattern for code block markers we can match. */
	private static final Pattern DESCRIPTION_MATCH_CODE_BLOCKS_PATTERN = Pattern
			.compile("(?s)\n\\.\\. code-block::.*?\n+(.*?)\r?\n(?=(\\r?\\n\\S|$))");

	/** Pattern for pre block markers. */
	private static final Pattern DESCRIPTION_MATCH_PRE_BLOCKS_PATTERN = Pattern
			.compile("(?s)\n\\.\\. code::.*?\n+(.*?)\r?\n(?=(\\r?\\n\\S|$))");

	/**
	 * Pattern to match phrases like <i>The 'mpi-avoid-cstyle-cast' check is an alias,
	 * please see `mpi-no-c-style-cast`</i>. Group 1 holds the name of the target check.
	 */
	private static final Pattern DESCRIPTION_MATCH_ALIAS_REDIRECTION_PATTERN = Pattern
			.compile("^\\s*(?:The\\s+\\S+\\s+check\\s+is\\s+an\\s+alias,\\s*please\\s+see\\s+|"
					+ "This\\s+check\\s+is\\s+an\\s+alias\\s+for\\s+)`([^ `]+)");

	/**
	 * Pattern to match ReStructuredText links, e.g.:
	 *
	 * <pre>
	 * `Link text
	 * &lt;https://docs.example/manual&gt;`_
	 * </pre>
	 */
	private static final Pattern DESCRIPTION_MATCH_LINKS_PATTERN = Pattern.compile("(?s)`([^`<]+)\\s*<([^<>`]*?)>`_");

	/**
	 * Pattern to match individual options in the <i>Options</i> section of check
	 * descriptions.
	 */
	private static final Pattern DESCRIPTION_SINGLE_OPTION_PATTERN = Pattern
			.compile("(?s).. option::\\s*(\\S+)\\s*\n(.*?)(?=.. option|$)");

	/** Finding category of clang-tidy */
	public static final String FINDING_CATEGORY = "clang-tidy";

	/** The file containing the mapping of all checks */
	private static final String CLANG_TIDY_MAPPINGS_TSV = "10_0_0/clang-tidy-mappings.tsv";

	/** List of all configurable options */
	private static final String OPTIONS_FILE = "10_0_0/options.txt";

	/** List of all available checks */
	private static final String CHECKS_FILE = "10_0_0/checks.txt";

	/** Loads all available options and their default values from a file. */
	private static TreeMap<String, String> loadCheckOptionsFromClangTidy() {
		// Sorted map so that all options of one check are contiguous and can be walked with
		// higherKey in filterOptionNamesStartingWith.
		TreeMap<String, String> optionsAndDefaultValues = new TreeMap<>();
		String listFileContents = Resource.of(ClangTidySynchronizer.class, OPTIONS_FILE).getContent();
		String optionName = null;
		// Expects a YAML-like list where each "- key:" line precedes its "value:" line; a value
		// line before any key is dropped, and a later key with the same name overwrites the
		// earlier value.
		for (String line : StringUtils.splitLines(listFileContents)) {
			line = line.trim();
			if (line.startsWith("- key:")) {
				optionName = line.substring("- key:".length()).trim();
			} else if (line.startsWith("value:")) {
				// Surrounding single quotes are stripped, so a line "value: '3'" stores 3.
				String defaultValue = StringUtils.removeSingleQuotes(line.substring("value:".length()).trim());

				if (optionName != null) {
					optionsAndDefaultValues.put(optionName, defaultValue);
				}
			}
		}
		return optionsAndDefaultValues;
	}

	/** Current values of all check options which can be configured via Melnevo. */
	private final TreeMap<String, String> checkOptions = loadCheckOptionsFromClangTidy();

	/**
	 * Maps the group names from the {@link #CLANG_TIDY_MAPPINGS_TSV} to quality
	 * indicators.
	 */
	private final Map<String, String> groupToCategory = new HashMap<>();

	/** Constructor. */
	public ClangTidyConfiguration() throws ProjectConfigurationException {
		super(EAnalysisTool.CLANG_TIDY, "clang-tidy", null);

		try {
			// Check order follows checks.txt, so findings and options are registered in that
			// order.
			List<String> checkIds = loadAvailableCheckIds();

			Map<String, RuleEnablementReader.RuleEnablementItem> configuredChecks = loadConfiguredChecks();
			// Built before any finding is registered so that determineQualityIndicator can resolve
			// groups to categories.
			initializeGroupToCategoryMap(configuredChecks);

			for (String checkId : checkIds) {
				RuleEnablementReader.RuleEnablementItem checkMapping = configuredChecks.get(checkId);
				// Checks listed as available but missing from the TSV get no finding and no
				// options.
				if (checkMapping == null) {
					LogManager.getLogger().info("Clang tidy check " + checkId + " is available, but not configured in "
							+ CLANG_TIDY_MAPPINGS_TSV);
					continue;
				}

				EFindingEnablement enablement = checkMapping.defaultEnablement;
				// The TSV reader is called with unknown enablements included, so a null here means
				// the TSV names an enablement that EFindingEnablement lacks; such checks are
				// skipped.
				if (enablement == null) {
					continue;
				}

				String readableCheckName = checkMapping.readableCheckName;
				// Empty map when there is no .rst file, which makes the fallback description below
				// apply.
				Map<String, String> descriptions = loadCheckAndOptionDescriptions(checkId);
				FindingDescriptor finding = new FindingDescriptor(readableCheckName, tool,
						determineCheckLanguages(checkId), enablement,
						descriptions.getOrDefault(checkId,
								"No description provided for check " + checkId + " by the Clang-Tidy analyzer project."));
				AnalysisGroupDescriptor group = getGroup(checkMapping.group);

				registerFinding(finding, group, checkId);

				// The trailing dot keeps check "a-b" from claiming options of a check "a-bc".
				String optionPrefix = checkId + ".";
				for (String optionId : filterOptionNamesStartingWith(optionPrefix, checkOptions)) {
					ConfigOptionDescriptorBase option = addCheckOption(optionId, optionPrefix, readableCheckName,
							descriptions);
					group.add(option);
				}
			}
		} catch (IOException e) {
			throw new ProjectConfigurationException(e);
		}

		// Runs only after every finding and option above has been registered.
		autoExpose();
	}

	/** Returns all map entries, where the {@code optionName} starts with {@code optionPrefix} */
	private static List<String> filterOptionNamesStartingWith(String optionPrefix,
			TreeMap<String, String> checkOptions) {
		List<String> optionNames = new ArrayList<>();
		// Starts strictly after the prefix itself and stops at the first key not sharing it; this
		// relies on the TreeMap ordering keeping all prefixed keys together.
		for (String key = checkOptions.higherKey(optionPrefix); key != null && key.startsWith(optionPrefix); key = checkOptions
				.higherKey(key)) {
			optionNames.add(key);
		}
		return optionNames;
	}

	/** Maps the group names (e.g. cert) to the categories (e.g. security). */
	private void initializeGroupToCategoryMap(Map<String, RuleEnablementReader.RuleEnablementItem> configuredChecks) {
		for (RuleEnablementReader.RuleEnablementItem checkMapping : configuredChecks.values()) {
			String group = checkMapping.group;
			String category = checkMapping.category;
			// Every group must map to one category; two TSV rows giving the same group different
			// categories fail the assertion.
			CCSMAssert.isTrue(!groupToCategory.containsKey(group) || groupToCategory.get(group).equals(category),
					"Contradicting group to category assigment for group " + group + ": " + category + " vs. "
							+ groupToCategory.get(group));
			groupToCategory.put(group, category);
		}
	}

	/**
	 * Public and static so tests can read the TSV without building a configuration.
	 */
	@VisibleForTesting
	/** Loads all configured checks and their enablement. */
	public static Map<String, RuleEnablementReader.RuleEnablementItem> loadConfiguredChecks() {
		Resource mappingsFile = Resource.of(ClangTidySynchronizer.class, CLANG_TIDY_MAPPINGS_TSV);
		// Passing true keeps rows whose enablement is not a known enum name, with a null
		// enablement.
		return RuleEnablementReader.readCheckEnablement(mappingsFile, true);
	}

	/** Loads all available check identifiers from a file. */
	private static List<String> loadAvailableCheckIds() {
		ArrayList<String> checkNames = new ArrayList<>();

		String listFileContents = Resource.of(ClangTidySynchronizer.class, CHECKS_FILE).getContent();

		for (String line : StringUtils.splitLines(listFileContents)) {
			line = line.trim();
			// Lines starting with "//" are comments, and blank lines are ignored.
			if (line.startsWith("//") || line.isEmpty()) {
				continue;
			}

			checkNames.add(line);
		}

		return checkNames;
	}

	/** Adds a new check option and returns it. */
	private ConfigOptionDescriptorBase addCheckOption(String optionName, String optionPrefix, String prettyCheckName,
			Map<String, String> descriptions) {
		// For option "a-b.MaxSize" with prefix "a-b." this gives "MaxSize", which is split into
		// words for the display name.
		String simpleName = optionName.substring(optionPrefix.length());
		String prettyName = StringUtils.concat(CompoundBreaker.breakCompound(simpleName, false), " ");
		String description = descriptions.getOrDefault(optionName, "");

		ConfigOptionDescriptorBase option = new StringOptionDescriptor(prettyCheckName + ": " + prettyName, description,
				false, new IConfigOptionDescriptorBehaviour() {
					@Override
					public void storeValue(Object value) {
						// Writes go straight into checkOptions, which configureProject later
						// passes to the trigger, so user edits reach the analysis.
						checkOptions.put(optionName, String.valueOf(value));
					}

					@Override
					public Object retrieveValue() {
						return checkOptions.get(optionName);
					}

					@Override
					public String getTypeName() {
						return String.class.getSimpleName();
					}
				});

		addOption(option);

		return option;
	}

	/** Determines the languages which are supported for a given check. */
	public static EnumSet<ELanguage> determineCheckLanguages(String checkName) {
		// The "objc" test runs first, so a name containing both "objc" and "darwin" counts as
		// Objective-C only.
		if (checkName.toLowerCase().contains("objc")) {
			return EnumSet.of(ELanguage.OBJECTIVE_C);
		}

		if (checkName.toLowerCase().contains("darwin")) {
			return EnumSet.of(ELanguage.OBJECTIVE_C, ELanguage.CPP);
		}

		return EnumSet.of(ELanguage.CPP);
	}

	/**
	 * Any check whose name contains "objc" in any case is Objective-C; everything else is treated
	 * as C++.
	 */
	public static ELanguage determineCheckLanguage(String checkName) {
		if (checkName.toLowerCase().contains("objc")) {
			return ELanguage.OBJECTIVE_C;
		}
		return ELanguage.CPP;
	}

	/**
	 * Loads the description file for the given check, parses it, and converts it to
	 * Markdown. The result has a special entry for the key of the check itself,
	 * referring to the ordinary description, as well as one entry of the form
	 * {@code checkname.optionname} for each discovered option. If there is no
	 * description file, for the check, an empty map is returned.
	 */
	@VisibleForTesting
	static Map<String, String> loadCheckAndOptionDescriptions(String checkName) throws IOException {
		return loadCheckAndOptionDescriptions(checkName, checkName);
	}

	/**
	 * See {@link #loadCheckAndOptionDescriptions(String)}, but allows for the case
	 * that the checkName is different from the file name of the alias (needed for
	 * {@link #DESCRIPTION_MATCH_ALIAS_REDIRECTION_PATTERN} handling).
	 */
	private static Map<String, String> loadCheckAndOptionDescriptions(String checkNameForLoading,
			String checkNameForResultMap) throws IOException {
		// A missing file is a normal case and yields an empty result rather than an error.
		Optional<Resource> descriptionFile = Resource.asOptional(ClangTidySynchronizer.class,
				"10_0_0/descriptions/" + checkNameForLoading + ".rst");
		if (!descriptionFile.isPresent()) {
			return Collections.emptyMap();
		}

		String description = descriptionFile.get().getContent();

		String optionsPart = "";

		// The options section is cut off first so that the heading, alias and link handling below
		// only touch the main text; the options are parsed later from the removed part.
		Matcher optionsSectionMatcher = DESCRIPTION_OPTIONS_SECTION_PATTERN.matcher(description);
		if (optionsSectionMatcher.find()) {
			optionsPart = optionsSectionMatcher.group();
			description = optionsSectionMatcher.replaceFirst("");
		}

		description = DESCRIPTION_REMOVE_HEADING_PATTERN.matcher(description).replaceFirst("");

		Matcher aliasRedirectionMatcher = DESCRIPTION_MATCH_ALIAS_REDIRECTION_PATTERN.matcher(description);
		// An alias page is replaced by the target's description, but its entries are still stored
		// under the original check name. Alias cycles between files would recurse without end.
		if (aliasRedirectionMatcher.find()) {
			return loadCheckAndOptionDescriptions(aliasRedirectionMatcher.group(1).trim(), checkNameForResultMap);
		} else {
			// do not add the notes about other checks redirecting here as aliases
			description = DESCRIPTION_REMOVE_REDIRECT_TARGET_PATTERN.matcher(description).replaceAll("");
		}

		// Code blocks are converted before links, so link syntax inside converted code is still
		// rewritten.
		description = DESCRIPTION_MATCH_CODE_BLOCKS_PATTERN.matcher(description)
				.replaceAll("\n``` cpp\n" + "$1\n" + "```\n");
		description = DESCRIPTION_MATCH_PRE_BLOCKS_PATTERN.matcher(description)
				.replaceAll("\n``` line\n" + "$1\n" + "```\n");
		description = DESCRIPTION_MATCH_LINKS_PATTERN.matcher(description).replaceAll("[$1]($2)");

		Map<String, String> result = new HashMap<>();
		result.put(checkNameForResultMap, description.trim());

		Matcher optionsMatcher = DESCRIPTION_SINGLE_OPTION_PATTERN.matcher(optionsPart);
		while (optionsMatcher.find()) {
			// Options come only from ".. option::" directives; an options section without them
			// adds nothing.
			result.put(checkNameForResultMap + "." + optionsMatcher.group(1), optionsMatcher.group(2).trim());
		}

		return result;
	}

	@Override
	protected QualityIndicatorTemplate determineQualityIndicator(ConfigurationTemplate template, String groupName) {
		String qualityIndicatorName = groupToCategory.get(groupName);
		if (qualityIndicatorName == null) {
			// Groups with no category in the TSV fall into a shared catch-all indicator.
			return template.getOrCreateQualityIndicatorTemplate("Uncategorized Clang-Tidy Checks");
		}

		return template.getOrCreateQualityIndicatorTemplate(qualityIndicatorName);
	}

	@Override
	public void configureProject(ProjectCreationProxy proxy) throws ProjectConfigurationException {

		List<String> selectedChecks = getActiveFindingGroupNames();

		// No trigger is created if no checks are selected.
		if (selectedChecks.isEmpty()) {
			// With nothing selected, no trigger is created and the base configuration is skipped
			// as well.
			return;
		}

		TriggerBuilder trigger = new TriggerBuilder(ClangTidySynchronizer.class, ETriggerConcurrency.PARALLEL);
		trigger.addBlockParameters("check.name", selectedChecks);
		// All options are passed, including defaults and options of unselected checks.
		trigger.addPairListBlockParameter("check-option.key", "check-option.value", new PairList<>(checkOptions));
		proxy.createTrigger(trigger);

		super.configureProject(proxy);
	}
}
