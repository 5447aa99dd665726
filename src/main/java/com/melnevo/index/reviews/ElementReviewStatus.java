package com.melnevo.index.reviews;

import java.io.Serializable;

/** The latest review status of an element (a file) and when it was given. */
public class ElementReviewStatus implements Serializable {

	/**
	 * Values are stored by Java serialization in ElementReviewStatusIndex, so field changes affect
	 * reading stored entries.
	 */
	private static final long serialVersionUID = 1L;

	/** The status. */
	private final EReviewStatus status;

	/** The time the status was given, in milliseconds since the epoch. */
	private final long timestamp;

	/** Constructor. */
	public ElementReviewStatus(EReviewStatus status, long timestamp) {
		this.status = status;
		this.timestamp = timestamp;
	}

	/** Returns the status. */
	public EReviewStatus getStatus() {
		return status;
	}

	/** Returns the time the status was given. */
	public long getTimestamp() {
		return timestamp;
	}
}
