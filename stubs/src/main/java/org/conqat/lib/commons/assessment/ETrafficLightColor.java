package org.conqat.lib.commons.assessment;

/** Stand-in for the commons library's traffic light colors of an assessment. */
public enum ETrafficLightColor {
	/** Red. */
	RED,
	/** Yellow. */
	YELLOW,
	/** Green. */
	GREEN,
	/** Rated as part of the baseline. */
	BASELINE
}
