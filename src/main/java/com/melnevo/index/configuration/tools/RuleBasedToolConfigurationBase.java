package com.melnevo.index.configuration.tools;

import java.util.EnumSet;

import org.conqat.engine.index.configuration.model.EAnalysisTool;
import org.conqat.engine.index.configuration.model.FindingDescriptor;

import com.melnevo.index.configuration.ToolConfigurationBase;
import com.melnevo.index.configuration.tools.message.SonarLintMessageManager;

import eu.cqse.check.framework.core.EFindingEnablement;
import eu.cqse.check.framework.scanner.ELanguage;

/**
 * Base of the configurations of tools whose rules come from a rules file: registers one finding per rule, under the
 * rule's id, in the group named by its category.
 */
public abstract class RuleBasedToolConfigurationBase extends ToolConfigurationBase {

	/**
	 * Constructor.
	 *
	 * @param category
	 *            the finding category of the tool's findings.
	 */
	protected RuleBasedToolConfigurationBase(SonarLintMessageManager messageManager, EAnalysisTool tool,
			String category) {
		super(tool, category, null);
		// getSupportedLanguage runs inside this constructor, so an override must not depend on
		// subclass fields, which are not yet initialised.
		for (Rule rule : messageManager.getRules()) {
			// valueOf needs the severity to match an EFindingEnablement constant exactly; another
			// value throws IllegalArgumentException, a null one NullPointerException, and
			// construction fails.
			FindingDescriptor finding = new FindingDescriptor(rule.message, tool, EnumSet.of(getSupportedLanguage(rule)),
					EFindingEnablement.valueOf(rule.severity), rule.description);
			registerFinding(finding, getGroup(rule.category), rule.id);
		}
	}

	/** Returns the language of the rule's findings. */
	protected abstract ELanguage getSupportedLanguage(Rule rule);
}
