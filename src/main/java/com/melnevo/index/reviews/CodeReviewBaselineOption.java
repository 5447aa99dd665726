package com.melnevo.index.reviews;

import java.io.Serializable;
import java.text.ParseException;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;

/**
 * Project option {@code review.baseline}: the date (yyyy-MM-dd) up to which the code counts as reviewed baseline.
 * An empty value sets no baseline.
 */
public class CodeReviewBaselineOption implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The date as configured. */
	private final String baselineDate;

	/** Constructor. */
	public CodeReviewBaselineOption(String baselineDate) {
		this.baselineDate = baselineDate;
	}

	/** Returns the baseline date, or null if none is set. */
	public LocalDate getBaselineDate() throws ParseException {
		// Null, empty and whitespace-only values all mean no baseline instead of a parse error.
		if (baselineDate == null || baselineDate.isBlank()) {
			return null;
		}
		try {
			return LocalDate.parse(baselineDate.trim());
		} catch (DateTimeParseException e) {
			// The error index refers to the trimmed text, not to the value as configured.
			throw new ParseException("Invalid review baseline date " + baselineDate + ", expected yyyy-MM-dd",
					e.getErrorIndex());
		}
	}
}
