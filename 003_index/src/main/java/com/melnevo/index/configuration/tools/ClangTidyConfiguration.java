package com.melnevo.index.configuration.tools;

import com.melnevo.index.configuration.ToolConfigurationBase;
import com.melnevo.index.findings.ClangTidySynchronizer;

import eu.cqse.check.framework.core.EFindingEnablement;
import eu.cqse.check.framework.scanner.ELanguage;
import eu.cqse.clang.ClangBinding;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.conqat.engine.index.configuration.ProjectConfigurationException;
import org.conqat.engine.index.configuration.model.AnalysisGroupDescriptor;
import org.conqat.engine.index.configuration.model.ConfigOptionDescriptorBase;
import org.conqat.engine.index.configuration.model.EAnalysisTool;
import org.conqat.engine.index.configuration.model.FindingDescriptor;
import org.conqat.engine.index.configuration.model.IConfigOptionDescriptorBehaviour;
import org.conqat.engine.index.configuration.model.StringOptionDescriptor;
import org.conqat.engine.index.configuration.project.ProjectCreationProxy;
import org.conqat.engine.index.configuration.project.TriggerBuilder;
import org.conqat.engine.index.core.trigger.ETriggerConcurrency;
import org.conqat.engine.text.identifier.CompoundBreaker;
import org.conqat.lib.commons.assertion.CCSMAssert;
import org.conqat.lib.commons.collections.CollectionUtils;
import org.conqat.lib.commons.collections.PairList;
import org.conqat.lib.commons.filesystem.FileSystemUtils;
import org.conqat.lib.commons.string.StringUtils;

/**
 * Exposes every clang-tidy check as a finding and every check option as a string option, with
 * descriptions converted from the bundled rst documentation.
 */
public class ClangTidyConfiguration extends ToolConfigurationBase {

	/** The name of the finding used by clang for this diagnostic. */
	public static final String CLANG_DIAGNOSTIC_ERROR = "clang-diagnostic-error";

	/**
	 * Pattern that extracts the rst-section title. This title is removed from the description.
	 */
	private static final Pattern DESCRIPTION_REMOVE_HEADING_PATTERN = Pattern.compile("(?s)^.*?====+");

	/** Pattern for the options section at the end of each description, which is removed from the main description. */
	private static final Pattern DESCRIPTION_OPTIONS_SECTION_PATTERN = Pattern.compile("(?s)\nOptions?\\s*\n.*$");

	/** Pattern for matching code example blocks. */
	private static final Pattern DESCRIPTION_MATCH_CODE_BLOCKS_PATTERN = Pattern
			.compile("(?s)\n\\.\\. code-block::.*?\n+(.*?)\r?\n\r?\n");

	/** Pattern for matching link markup. */
	private static final Pattern DESCRIPTION_MATCH_LINKS_PATTERN = Pattern.compile("(?s)`([^`<]+)\\s*<(.*?)>`_");

	/** Pattern for extracting a check option entry from the *options* section of the documentation. */
	private static final Pattern DESCRIPTION_SINGLE_OPTION_PATTERN = Pattern
			.compile("(?s).. option::\\s*(\\S+)\\s*\n(.*?)(?=.. option|$)");

	/** The finding category for clang-tidy. */
	public static final String FINDING_CATEGORY = "clang-tidy";

	/** All check options */
	private final Map<String, String> checkOptions;

	/** Constructor. */
	public ClangTidyConfiguration() throws ProjectConfigurationException {
		super(EAnalysisTool.CLANG_TIDY, FINDING_CATEGORY, EAnalysisTool.CLANG_TIDY.getName());
		// This map is both the source of option names and the live store written by the option
		// descriptors, so stored values reach the trigger in configureProject.
		checkOptions = ClangBinding.getAllClangTidyCheckOptions();
		// Sorted so that all options of one check form a contiguous block that can be found by
		// binary search.
		List<String> sortedCheckOptionNames = CollectionUtils.sort(checkOptions.keySet());

		AnalysisGroupDescriptor group = getGroup("Clang-Tidy");
		FindingDescriptor diagnosticFinding = new FindingDescriptor("Clang-Tidy Compilation Issue", tool,
				EnumSet.of(ELanguage.CPP, ELanguage.OBJECTIVE_C), EFindingEnablement.RED, "This file can not be "
						+ "compiled by clang and hence is not part of the analysis! Fix compilation issues by "
						+ "making defines and headers available to Melnevo.");
		// Compilation failures get their own red finding so that files clang cannot compile are
		// reported rather than silently skipped.
		registerFinding(diagnosticFinding, group, CLANG_DIAGNOSTIC_ERROR);

		try {
			for (String checkName : ClangBinding.getAllClangTidyChecks()) {
				EFindingEnablement enablement = EFindingEnablement.YELLOW;
				Map<String, String> descriptions = loadDescriptions(checkName);
				String prettyCheckName = makePrettyCheckName(checkName);
				FindingDescriptor finding = new FindingDescriptor(prettyCheckName, tool,
						EnumSet.of(determineCheckLanguage(checkName)), enablement,
						descriptions.getOrDefault(checkName, ""));
				registerFinding(finding, group, checkName);

				// Check for the check options of the current finding.
				// Due to sorting, the check options with the same prefix are in one contiguous block.
				String optionPrefix = checkName + ".";
				// The prefix ends with a dot and no option name does, so it is never found; the
				// negative result gives the insertion point, which is the first option of this
				// check. Example: -4 means index 3.
				int index = Collections.binarySearch(sortedCheckOptionNames, optionPrefix);
				CCSMAssert.isTrue(index < 0, "Prefix " + optionPrefix + " can not be part of the list!");

				// Walks forward from the insertion point until a name no longer starts with the
				// prefix, which ends this check's block.
				for (index = -index - 1; index < sortedCheckOptionNames.size()
						&& sortedCheckOptionNames.get(index).startsWith(optionPrefix); index++) {
					ConfigOptionDescriptorBase option = addCheckOption(sortedCheckOptionNames.get(index), optionPrefix,
							prettyCheckName, descriptions);
					group.add(option);
				}
			}

		} catch (IOException e) {
			throw new ProjectConfigurationException(e);
		}

		autoExpose();
	}

	private ConfigOptionDescriptorBase addCheckOption(String optionName, String optionPrefix, String prettyCheckName,
			Map<String, String> descriptions) {
		// Strips the check prefix, e.g. "my-check.MaxSize" with prefix "my-check." gives
		// "MaxSize", which is then split into words for display.
		String simpleName = optionName.substring(optionPrefix.length());
		String prettyName = StringUtils.concat(CompoundBreaker.breakCompound(simpleName, false), " ");
		String description = descriptions.getOrDefault(optionName, "");
		ConfigOptionDescriptorBase option = new StringOptionDescriptor(prettyCheckName + ": " + prettyName, description,
				false, new IConfigOptionDescriptorBehaviour() {

					@Override
					public void storeValue(Object value) {
						// Writes straight into the shared checkOptions map; an unset option
						// returns the value loaded from ClangBinding.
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

	/** Create a pretty finding name. */
	private static String makePrettyCheckName(String checkName) {
		// Splits on runs of dashes and dots, e.g. "a-b.c" becomes "a b c".
		String[] parts = checkName.split("[-.]+");
		return StringUtils.concat(parts, " ");
	}

	/**
	 * Loads the description for the check with the given name and returns it as a map from individual check names to
	 * descriptions. I.e. this always returns the description for the main check name, but if the check itself defines
	 * options, then those also have an entry.
	 */
	private static Map<String, String> loadDescriptions(String checkName) throws IOException {
		// Checks without a bundled rst file get an empty map, so their finding and option
		// descriptions default to "".
		InputStream docStream = ClangBinding.class.getResourceAsStream("doc/" + checkName + ".rst");
		if (docStream == null) {
			return Collections.emptyMap();
		}
		String description = FileSystemUtils.readStreamUTF8(docStream);
		docStream.close();

		// extract the options section of the description
		String optionsPart = "";
		// The options section runs from an "Option" or "Options" line to the end of the text, so
		// it must be cut off before the other rewrites change the main description.
		Matcher optionsSectionMatcher = DESCRIPTION_OPTIONS_SECTION_PATTERN.matcher(description);
		if (optionsSectionMatcher.find()) {
			optionsPart = optionsSectionMatcher.group();

			// and remove it from the main description
			description = optionsSectionMatcher.replaceFirst("");
		}

		// Removes everything up to and including the first underline of at least four '='
		// characters, i.e. the title.
		description = DESCRIPTION_REMOVE_HEADING_PATTERN.matcher(description).replaceFirst("");
		// Turns rst code blocks into fenced cpp blocks; a block is only matched when followed by a
		// blank line.
		description = DESCRIPTION_MATCH_CODE_BLOCKS_PATTERN.matcher(description)
				.replaceAll("\n``` cpp\n$1\n```\n\n");
		// Converts rst links of the form `text <url>`_ into Markdown [text](url).
		description = DESCRIPTION_MATCH_LINKS_PATTERN.matcher(description).replaceAll("[$1]($2)");

		Map<String, String> result = new HashMap<>();
		result.put(checkName, description.trim());

		// extract the options from the options section
		Matcher optionsMatcher = DESCRIPTION_SINGLE_OPTION_PATTERN.matcher(optionsPart);
		while (optionsMatcher.find()) {
			// Option keys use the same "check.option" form as the keys in checkOptions, so
			// addCheckOption can look them up.
			result.put(checkName + "." + optionsMatcher.group(1), optionsMatcher.group(2).trim());
		}
		return result;
	}

	/** {@inheritDoc} */
	@Override
	public void configureProject(ProjectCreationProxy proxy) throws ProjectConfigurationException {
		List<String> selectedChecks = getActiveFindingGroupNames();
		// Without any selected check no trigger is created and the base configuration is skipped
		// too.
		if (selectedChecks.isEmpty()) {
			return;
		}

		TriggerBuilder trigger = new TriggerBuilder(ClangTidySynchronizer.class, ETriggerConcurrency.PARALLEL);
		trigger.addBlockParameters("check.name", selectedChecks);
		// All option values are passed, not just those of the selected checks.
		trigger.addPairListBlockParameter("check-option.key", "check-option.value", new PairList<>(checkOptions));
		proxy.createTrigger(trigger);

		super.configureProject(proxy);
	}
}
