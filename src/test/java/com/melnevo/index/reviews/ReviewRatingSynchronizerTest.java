package com.melnevo.index.reviews;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.Serializable;
import java.text.ParseException;
import java.time.Instant;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.conqat.engine.index.resource.metrics.MetricsIndex;
import org.conqat.lib.commons.collections.PairList;
import org.junit.jupiter.api.Test;

import com.melnevo.example.Host;
import com.melnevo.index.option.ProjectOptionIndex;

/** Tests the review rating step through the host, and the baseline option. */
class ReviewRatingSynchronizerTest {

	/** Returns the milliseconds of the instant. */
	private static long millis(String instant) {
		return Instant.parse(instant).toEpochMilli();
	}

	/** Returns the ratings stored in the metrics index as text. */
	private static Map<String, String> ratings(Host host) throws Exception {
		Map<String, String> ratings = new TreeMap<>();
		host.index(MetricsIndex.class, "metrics").getValues("rating")
				.forEach((path, value) -> ratings.put(path, value.toString()));
		return ratings;
	}

	/** Without review status and baseline a file is rated red by its lines; its in-file rating is off by default. */
	@Test
	void ratesChangedFile() throws Exception {
		Host host = new Host();
		// The in-file rating option is absent, so the GREEN marker is ignored and all 3 lines are
		// rated red.
		host.commit("main", 1, Map.of("a.c", "// @rating GREEN\nint a;\nint b;"), List.of());
		host.run(ReviewRatingSynchronizer.class, Map.of());
		assertEquals(Map.of("a.c", "[RED: 3]"), ratings(host));
	}

	/**
	 * Commits up to the baseline are baseline; later, a review newer than the baseline decides, else the in-file
	 * rating (red without one); deleted files lose their rating.
	 */
	@Test
	void appliesBaselineReviewsAndInFileRatings() throws Exception {
		Host host = new Host();
		PairList<String, Serializable> options = new PairList<>();
		options.add("review.baseline", new CodeReviewBaselineOption("2020-01-01"));
		host.index(ProjectOptionIndex.class).setValues(options);
		Map<String, List<String>> inFileRating = Map.of("in-file-rating", List.of("true"));

		// 2019-06-01 lies before the 2020-01-01 baseline, so these files are rated as baseline.
		host.commit("main", millis("2019-06-01T00:00:00Z"), Map.of("old.c", "x", "gone.c", "y"), List.of());
		host.run(ReviewRatingSynchronizer.class, inFileRating);
		assertEquals(Map.of("old.c", "[BASELINE: 1]", "gone.c", "[BASELINE: 1]"), ratings(host));

		// gone.c is deleted here and must lose its rating, while untouched old.c keeps its
		// baseline rating. The lower-case marker in a block comment is accepted.
		host.commit("main", millis("2021-01-01T00:00:00Z"),
				Map.of("rated.c", "/* @rating yellow */", "reviewed.c", "x", "stale.c", "x"), List.of("gone.c"));
		PairList<String, ElementReviewStatus> statuses = new PairList<>();
		statuses.add("reviewed.c", new ElementReviewStatus(EReviewStatus.ACCEPTED, millis("2020-06-01T00:00:00Z")));
		// This review predates the baseline, so it is ignored despite being accepted and the file
		// falls back to red.
		statuses.add("stale.c", new ElementReviewStatus(EReviewStatus.ACCEPTED, millis("2019-06-01T00:00:00Z")));
		host.index(ElementReviewStatusIndex.class).setValues(statuses);
		host.run(ReviewRatingSynchronizer.class, inFileRating);
		assertEquals(Map.of("old.c", "[BASELINE: 1]", "rated.c", "[YELLOW: 1]", "reviewed.c", "[GREEN: 1]",
				"stale.c", "[RED: 1]"), ratings(host));
	}

	/** The baseline is a yyyy-MM-dd date; an empty one sets none, another format can't be parsed. */
	@Test
	void parsesBaselineOption() throws Exception {
		// Surrounding spaces are trimmed before parsing.
		assertEquals(LocalDate.of(2020, 1, 31), new CodeReviewBaselineOption(" 2020-01-31 ").getBaselineDate());
		assertNull(new CodeReviewBaselineOption("").getBaselineDate());
		assertThrows(ParseException.class, () -> new CodeReviewBaselineOption("31.01.2020").getBaselineDate());
	}
}
