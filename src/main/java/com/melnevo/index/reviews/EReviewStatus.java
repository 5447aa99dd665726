package com.melnevo.index.reviews;

import org.conqat.lib.commons.assessment.ETrafficLightColor;

/** The outcome of the review of an element, with the traffic light color it rates the element with. */
public enum EReviewStatus {

	/** The element was accepted. */
	ACCEPTED(ETrafficLightColor.GREEN),

	/** The element was rejected. */
	REJECTED(ETrafficLightColor.RED);

	/** The color of the status. */
	private final ETrafficLightColor color;

	/** Constructor. */
	EReviewStatus(ETrafficLightColor color) {
		this.color = color;
	}

	/** Returns the color the status rates the element with. */
	public ETrafficLightColor getColor() {
		// Every constant passes a color, so this never returns null.
		return color;
	}
}
