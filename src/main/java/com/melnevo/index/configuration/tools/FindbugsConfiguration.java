package com.melnevo.index.configuration.tools;

import com.melnevo.index.configuration.ToolConfigurationBase;
import com.melnevo.index.report.findbugs.FindbugsMessageManager;

import eu.cqse.check.framework.core.EFindingEnablement;
import eu.cqse.check.framework.scanner.ELanguage;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.conqat.engine.core.core.ConQATException;
import org.conqat.engine.index.configuration.ProjectConfigurationException;
import org.conqat.engine.index.configuration.model.AnalysisGroupDescriptor;
import org.conqat.engine.index.configuration.model.EAnalysisTool;
import org.conqat.engine.index.configuration.model.FindingDescriptor;
import org.conqat.lib.commons.collections.CollectionUtils;
import org.conqat.lib.commons.string.StringUtils;

/**
 * {@link IToolConfiguration} for Findbugs.
 */
public class FindbugsConfiguration extends ToolConfigurationBase {

	/**
	 * Prefixes of Findbugs rule ids whose findings are enabled as yellow by
	 * default.
	 */
	private static final String[] YELLOW_RULE_PREFIXES = { "BC", "BX", "DLS", "DMI", "EC", "EI", "ES", "EQ_CHECK",
			"EQ_SELF", "FI", "HE", "ICAST", "NS", "OBL", "ODR", "RC", "RV", "SBSC", "SE_BAD", "ST", "UG", "UWF", "URF" };

	/**
	 * These rules are ignored and not part of the analysis.
	 */
	private static final HashSet<String> IGNORED_FINDINGS = CollectionUtils.asHashSet(
			"NP_NULL_PARAM_DEREF_ALL_TARGETS_DANGEROUS", "BRSA_BAD_RESULTSET_ACCESS", "IS_INCONSISTENT_SYNC",
			"NP_NULL_INSTANCEOF", "BIT_SIGNED_CHECK", "BIT_IOR", "NM_WRONG_PACKAGE_INTENTIONAL",
			"DP_DO_INSIDE_DO_PRIVILEDGED", "DMI_INVOKING_TOSTRING_ON_ARRAY", "NM_FUTURE_KEYWORD_USED_AS_IDENTIFIER",
			"NP_METHOD_PARAMETER_TIGHTENS_ANNOTATION");

	/**
	 * Prefixes of Findbugs rule ids whose findings are enabled as red by default.
	 * These take precedence over {@link #YELLOW_RULE_PREFIXES}.
	 */
	private static final String[] RED_RULE_PREFIXES = { "NP_ALWAYS", "NP_GUARANTEED", "NP_LOAD", "NP_NULL",
			"NP_UNWRITTEN", "FE", "IL", "OS", "RCN", "XSS" };

	/** Constructor. */
	public FindbugsConfiguration() throws ProjectConfigurationException {
		super(EAnalysisTool.FINDBUGS, "FindBugs", "Findbugs");

		try {
			FindbugsMessageManager findbugsMessages = FindbugsMessageManager.getInstance();

			Set<String> descriptorNames = new HashSet<>();
			List<String> ruleIds = CollectionUtils.sort(findbugsMessages.getRuleIds());
			// Ignored rules are removed before the loop, so they are never checked for duplicate
			// names.
			ruleIds.removeAll(IGNORED_FINDINGS);
			for (String ruleId : ruleIds) {
				String category = findbugsMessages.getCategory(ruleId);
				String descriptorName = findbugsMessages.getShortDescription(ruleId).trim();
				if (!isIncluded(category, descriptorName)) {
					continue;
				}
				// Descriptor names serve as finding keys; a second rule with the same short
				// description aborts construction with an exception instead of silently
				// overwriting the first.
				checkForDuplicateDescriptorName(descriptorName, descriptorNames, ruleId);

				FindingDescriptor finding = new FindingDescriptor(descriptorName, EAnalysisTool.FINDBUGS,
						EnumSet.of(ELanguage.JAVA), getDefaultFindingEnablement(ruleId),
						findbugsMessages.getDetailedDescription(ruleId));
				// The raw category is passed, so the getGroup override remaps "Other" and
				// "Experimental" to Correctness.
				registerFinding(finding, getGroup(category), descriptorName);
			}
		} catch (ConQATException e) {
			throw new ProjectConfigurationException(e);
		}
	}

	/**
	 * Makes sure that the same name is not used for multiple findings, as this
	 * would result in duplicated rule descriptors in TS
	 */
	private static void checkForDuplicateDescriptorName(String descriptorName, Set<String> descriptorNames,
			String ruleId) throws ProjectConfigurationException {
		if (!descriptorNames.add(descriptorName)) {
			throw new ProjectConfigurationException("Findbugs configuration contains rule '" + ruleId
					+ "' with duplicate description: " + descriptorName
					+ ". This case should have been explicitly handled.");
		}
	}

	/**
	 * Returns <code>true</code>, if the rule with the given category and
	 * descriptorName is part of the configuration
	 */
	private static boolean isIncluded(String category, String descriptorName) {
		if (category.equals("Bogus random noise")) {
			return false;
		}
		// Experimental rules are kept only if their description starts with "Method".
		if (category.equals("Experimental") && !descriptorName.startsWith("Method")) {
			return false;
		}
		if (descriptorName.startsWith("Testing") || descriptorName.equals("Unknown bug pattern")) {
			return false;
		}

		return true;
	}

	/** The default {@link EFindingEnablement} for the given rule id. */
	private static EFindingEnablement getDefaultFindingEnablement(String ruleId) {
		// Red is checked first, so for example "NP_NULL..." becomes red even though it might also
		// match a yellow prefix.
		if (StringUtils.startsWithOneOf(ruleId, RED_RULE_PREFIXES)) {
			return EFindingEnablement.RED;
		}
		if (StringUtils.startsWithOneOf(ruleId, YELLOW_RULE_PREFIXES)) {
			return EFindingEnablement.YELLOW;
		}
		return EFindingEnablement.OFF;
	}

	/**
	 * Puts rules from the categories «other» and «experimental» into the group
	 * «Correctness».
	 */
	@Override
	protected AnalysisGroupDescriptor getGroup(String findbugsCategory) {
		// Prefix match on the lowercased name, so any category starting with "other" or
		// "experimental" is remapped.
		if (StringUtils.startsWithOneOf(findbugsCategory.toLowerCase(), new String[] { "other", "experimental" })) {
			findbugsCategory = "Correctness";
		}
		return super.getGroup(findbugsCategory);
	}
}
