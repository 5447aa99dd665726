package org.conqat.engine.index.configuration.model;

import java.util.Set;

import eu.cqse.check.framework.core.EFindingEnablement;
import eu.cqse.check.framework.scanner.ELanguage;

/**
 * Stand-in for the engine's finding descriptor: a kind of finding a tool reports, with its enablement (the tool is
 * only named).
 */
public class FindingDescriptor {

	/** The readable name. */
	private final String name;

	/** The languages the finding is reported for. */
	private final Set<ELanguage> languages;

	/** The enablement of the finding. */
	private final EFindingEnablement enablement;

	/** The description. */
	private final String description;

	/** Constructor. */
	public FindingDescriptor(String name, EAnalysisTool tool, Set<ELanguage> languages, EFindingEnablement enablement,
			String description) {
		this.name = name;
		this.languages = languages;
		this.enablement = enablement;
		this.description = description;
	}

	/** Returns the readable name. */
	public String getName() {
		return name;
	}

	/** Returns the languages. */
	public Set<ELanguage> getLanguages() {
		return languages;
	}

	/** Returns the enablement. */
	public EFindingEnablement getEnablement() {
		return enablement;
	}

	/** Returns the description. */
	public String getDescription() {
		return description;
	}
}
