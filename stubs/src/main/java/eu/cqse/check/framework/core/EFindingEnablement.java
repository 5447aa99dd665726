package eu.cqse.check.framework.core;

/** Stand-in for the check framework's finding enablements: how a finding of a check is rated by default. */
public enum EFindingEnablement {
	/** Reported as a red finding. */
	RED,
	/** Reported as a yellow finding. */
	YELLOW,
	/** Not reported. */
	OFF,
	/** Rated by the tool that reports the finding. */
	AUTO
}
