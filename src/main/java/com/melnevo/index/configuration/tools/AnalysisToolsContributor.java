/*
 * Builds the registry of analysis tool configurations: the constructor pairs each EAnalysisTool
 * with a factory for its configuration object through registerContributor. Most tools get a plain
 * constructor reference. Clang-tidy and SonarLint are registered only when their feature toggles
 * are on. The custom metrics tool and the custom findings tools get lambdas that hand the
 * inherited globalStorageSystem to their configuration.
 */
package com.melnevo.index.configuration.tools;

import org.conqat.engine.core.configuration.EFeatureToggle;
import org.conqat.engine.index.configuration.AnalysisContributorBase;
import org.conqat.engine.index.configuration.model.EAnalysisTool;

/**
 * Contributes tool configurations for all supported analysis tools.
 */
public class AnalysisToolsContributor extends AnalysisContributorBase {
	public AnalysisToolsContributor() {
		registerContributor(FindbugsConfiguration::new, EAnalysisTool.FINDBUGS);
		registerContributor(StyleCopConfiguration::new, EAnalysisTool.STYLECOP);
		registerContributor(ClangConfiguration::new, EAnalysisTool.CLANG);
		// The toggle is read once, at construction, so switching it later does not change which
		// tools an already built contributor holds.
		if (EFeatureToggle.ENABLE_CLANG_TIDY.isEnabled()) {
			registerContributor(ClangTidyConfiguration::new, EAnalysisTool.CLANG_TIDY);
		}
		if (EFeatureToggle.ENABLE_SONAR_LINT.isEnabled()) {
			registerContributor(SonarLintConfiguration::new, EAnalysisTool.SONAR_LINT);
		}
		registerContributor(PCLintConfiguration::new, EAnalysisTool.PC_LINT);
		registerContributor(FxCopConfiguration::new, EAnalysisTool.FXCOP);
		registerContributor(SPCopConfiguration::new, EAnalysisTool.SPCOP);
		registerContributor(CSCompilerWarningsConfiguration::new, EAnalysisTool.CS_COMPILER);
		registerContributor(PylintConfiguration::new, EAnalysisTool.PYLINT);
		registerContributor(CodeInspectorConfiguration::new, EAnalysisTool.CODE_INSPECTOR);
		registerContributor(ESLintConfiguration::new, EAnalysisTool.ESLINT);
		registerContributor(TSLintConfiguration::new, EAnalysisTool.TSLINT);
		registerContributor(() -> new CustomExternalMetricsConfiguration(globalStorageSystem),
				EAnalysisTool.CUSTOM_METRICS);
		registerContributor(CppcheckConfiguration::new, EAnalysisTool.CPPCHECK);
		registerContributor(AstreeConfiguration::new, EAnalysisTool.ASTREE);
		registerContributor(ModelAdvisorConfiguration::new, EAnalysisTool.MODEL_ADVISOR);
		registerContributor(RaexConfiguration::new, EAnalysisTool.RAEX);

		// Each iteration captures its own tool value, so every tool in CUSTOM_FINDINGS_TOOLS gets
		// a factory bound to that tool.
		for (EAnalysisTool tool : EAnalysisTool.CUSTOM_FINDINGS_TOOLS) {
			registerContributor(() -> new ExternalAnalysisFindingsConfiguration(tool, globalStorageSystem), tool);
		}
	}
}
