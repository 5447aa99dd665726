package org.conqat.engine.core.configuration;

/**
 * Stand-in for the engine's feature toggles: each toggle is on when the system property of its name is
 * {@code true} (e.g. {@code -DENABLE_NORDEX_MODEL_ADVISOR_REPORT_ITEM=true}).
 */
public enum EFeatureToggle {
	/** Enables the Nordex model metrics item of Model Advisor reports. */
	ENABLE_NORDEX_MODEL_ADVISOR_REPORT_ITEM,
	/** Enables the clang-tidy analysis. */
	ENABLE_CLANG_TIDY,
	/** Enables the SonarLint analysis. */
	ENABLE_SONAR_LINT;

	/** Whether the toggle is on. */
	public boolean isEnabled() {
		return Boolean.getBoolean(name());
	}
}
