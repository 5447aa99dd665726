/*
 * Registers the Model Advisor checks as Simulink finding descriptors and files all of them under
 * one quality indicator. The constructor walks the EModelAdvisorCheck values, picks a description
 * and default enablement for each, and passes them to registerCheck. That method wraps each check
 * in a FindingDescriptor and registers it under the check's group. The NORDEX_MODEL_METRICS check
 * is registered only while its feature toggle is enabled.
 */
package com.melnevo.index.configuration.tools;

import com.melnevo.index.configuration.ToolConfigurationBase;

import eu.cqse.check.framework.core.EFindingEnablement;
import eu.cqse.check.framework.scanner.ELanguage;

import java.util.EnumSet;

import org.conqat.engine.core.configuration.EFeatureToggle;
import org.conqat.engine.index.configuration.ConfigurationTemplate;
import org.conqat.engine.index.configuration.model.EAnalysisTool;
import org.conqat.engine.index.configuration.model.FindingDescriptor;
import org.conqat.engine.index.configuration.model.QualityIndicatorTemplate;

/**
 * {@link IToolConfiguration} for Model Advisor.
 */
public class ModelAdvisorConfiguration extends ToolConfigurationBase {

	/** The qualityIndicator under which all checks are reported */
	public static final String MODEL_ADVISOR_FINDING_CATEGORY = "Model Advisor";

	/** Constructor. */
	public ModelAdvisorConfiguration() {
		super(EAnalysisTool.MODEL_ADVISOR, MODEL_ADVISOR_FINDING_CATEGORY, EAnalysisTool.MODEL_ADVISOR.getName());

		// Checks are registered in enum declaration order, and each value yields at most one
		// finding.
		for (EModelAdvisorCheck check : EModelAdvisorCheck.values()) {
			// The unsupported-check entry gets a fixed explanation and defaults to OFF instead of
			// getting a link-based description.
			if (check == EModelAdvisorCheck.MELNEVO_UNSUPPORTED_MODEL_ADVISOR_CHECK) {
				registerCheck(EModelAdvisorCheck.MELNEVO_UNSUPPORTED_MODEL_ADVISOR_CHECK.getName(),
						EModelAdvisorCheck.MELNEVO_UNSUPPORTED_MODEL_ADVISOR_CHECK.getGroup(),
						"Generates findings for checks that are not supported by Melnevo's report parser.",
						EFindingEnablement.OFF);
			} else if (check == EModelAdvisorCheck.NORDEX_MODEL_METRICS
					&& !EFeatureToggle.ENABLE_NORDEX_MODEL_ADVISOR_REPORT_ITEM.isEnabled()) {
				// skipped while the corresponding feature toggle is disabled
			} else {
				// The description stays empty when the check has no link; otherwise it is a single
				// HTML anchor to the documentation.
				String description = "";
				if (check.getLink().isPresent()) {
					description = "<div><a href=\"" + check.getLink().get() + "\">Documentation</a></div>\n";
				}
				// Every other registered check defaults to AUTO.
				registerCheck(check.getName(), check.getGroup(), description, EFindingEnablement.AUTO);
			}
		}
	}

	/** Registers a single check. */
	private void registerCheck(String descriptorName, String groupName, String description,
			EFindingEnablement defaultFindingEnablement) {
		// Every check is tagged for Simulink only.
		FindingDescriptor finding = new FindingDescriptor(descriptorName, EAnalysisTool.MODEL_ADVISOR,
				EnumSet.of(ELanguage.SIMULINK), defaultFindingEnablement, description);
		registerFinding(finding, getGroup(groupName), descriptorName);
	}

	@Override
	protected QualityIndicatorTemplate determineQualityIndicator(ConfigurationTemplate template, String groupName) {
		// The group name is ignored, so every group maps to the same "Model Advisor" quality
		// indicator.
		return template.getOrCreateQualityIndicatorTemplate(MODEL_ADVISOR_FINDING_CATEGORY);
	}

}
