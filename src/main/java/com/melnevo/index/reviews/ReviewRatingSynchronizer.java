package com.melnevo.index.reviews;

import com.melnevo.index.option.ProjectOptionIndex;
import com.melnevo.index.option.ProjectOptionRegistry;

import java.text.ParseException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.conqat.engine.index.core.KeyDelta;
import org.conqat.engine.index.core.annotations.DeltaSource;
import org.conqat.engine.index.core.annotations.EIndexAccessMode;
import org.conqat.engine.index.core.annotations.IndexAccess;
import org.conqat.engine.index.core.annotations.StepParameter;
import org.conqat.engine.index.core.step.AnalysisStepBase;
import org.conqat.engine.index.resource.TokenElementIndex;
import org.conqat.engine.index.resource.metrics.MetricsIndex;
import org.conqat.engine.index.shared.TokenElementInfo;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.lib.commons.assessment.Assessment;
import org.conqat.lib.commons.assessment.ETrafficLightColor;
import org.conqat.lib.commons.assessment.Rating;
import org.conqat.lib.commons.collections.CollectionUtils;
import org.conqat.lib.commons.collections.PairList;
import org.conqat.lib.commons.string.StringUtils;

/**
 * This synchronizer collects all review state changes of single elements that were
 * accepted or rejected after a certain point of time and puts them in the metrics index.
 * Separately the ratings stored in the files are read in if enabled.
 */
public class ReviewRatingSynchronizer extends AnalysisStepBase {

	private static final Logger LOGGER = LogManager.getLogger();

	/** Index partition name of the rating. */
	public static final String METRIC_INDEX_PARTITION = "rating";

	/** Parameter name of whether the in-file-rating should be used. */
	public static final String IN_FILE_RATING_PARAMETER = "in-file-rating";

	/** See {@link #contentIndex}. */
	@DeltaSource(value = TokenElementIndex.class, indexName = "content")
	private KeyDelta contentDelta;

	/** See {@link #contentDelta}. */
	@IndexAccess(value = EIndexAccessMode.READ_ONLY, indexName = "content")
	private TokenElementIndex contentIndex;

	/** See {@link #reviewStatusIndex}. */
	@DeltaSource(ElementReviewStatusIndex.class)
	private KeyDelta reviewStatusDelta;

	/** See {@link #reviewStatusDelta}. */
	@IndexAccess(EIndexAccessMode.READ_ONLY)
	private ElementReviewStatusIndex reviewStatusIndex;

	/** Whether ratings stored in the file content are read. */
	@StepParameter(value = IN_FILE_RATING_PARAMETER, optional = true)
	private boolean readInFileRating = false;

	/** Index the ratings are written to. */
	@IndexAccess(value = EIndexAccessMode.READ_WRITE, indexName = "metrics")
	private MetricsIndex metricsIndex;

	/** Index providing the project options. */
	@IndexAccess(EIndexAccessMode.READ_ONLY)
	private ProjectOptionIndex projectOptionIndex;

	/**
	 * Ratings of deleted content are removed first, then every path whose review status or content
	 * changed is rated again.
	 */
	@Override
	public void execute() throws StorageException {
		metricsIndex.removeEntries(contentDelta.getDeletedKeysAsStrings(), METRIC_INDEX_PARTITION);

		PairList<String, Assessment> values = new PairList<>();
		// The union holds each path once even when both its review status and its content changed.
		List<String> elementPaths = new ArrayList<>(CollectionUtils.unionSet(reviewStatusDelta.getAddedOrChangedKeysAsStrings(), contentDelta.getAddedOrChangedKeysAsStrings()));

		// Both lookups use the same path list, so the results are read by the same index i below.
		List<TokenElementInfo> tokenElements = contentIndex.getValues(elementPaths);

		List<ElementReviewStatus> elementReviewStatuses = reviewStatusIndex.getValues(elementPaths);
		long baseLine = getBaseline();
		for (int i = 0; i < elementPaths.size(); i++) {
			TokenElementInfo tokenElementInfo = tokenElements.get(i);
			// Paths without content, such as deleted files whose review status changed, get no
			// rating.
			if(tokenElementInfo != null) {
				ElementReviewStatus elementReviewStatus = elementReviewStatuses.get(i);
				values.add(elementPaths.get(i), determineAssessment(tokenElementInfo, elementReviewStatus, baseLine));
			}
		}

		metricsIndex.setValues(values, METRIC_INDEX_PARTITION);
	}

	/**
	 * Starts at RED, becomes BASELINE when the scheduling commit is at or before the baseline, is
	 * replaced by a review status newer than the baseline, and otherwise by an in-file rating if
	 * that is enabled.
	 */
	private Assessment determineAssessment(TokenElementInfo tokenElementInfo, ElementReviewStatus elementReviewStatus, long baseLine) {
		String content = tokenElementInfo.getText();

		ETrafficLightColor color =
				ETrafficLightColor.RED;
		// Commits not after the baseline are rated as baseline
		if(getSchedulingCommit().getTimestamp() <= baseLine) {
			color = ETrafficLightColor.BASELINE;
		}
		// With no baseline set, the value is -1, so every review status with a timestamp above -1
		// wins.
		if (elementReviewStatus != null && elementReviewStatus.getTimestamp() > baseLine) {
			color = elementReviewStatus.getStatus().getColor();
		} else if (readInFileRating) {
			color = determineInFileRating(content, color);
		}

		return singleFileAssessment(content, color);
	}

	/** Check if the content contains a rating and returns it. */
	private static ETrafficLightColor determineInFileRating(String content, ETrafficLightColor defaultColor) {
		// Content without a stored rating keeps the color chosen so far.
		Rating storedRating = new Rating(content);

		if (storedRating.getStoredRating() == null) {
			return defaultColor;
		}
		return storedRating.getRating();
	}

	/** Returns the value determined from the option. Returns -1 if the option is unset or could not be parsed. */
	private long getBaseline() throws StorageException {
		CodeReviewBaselineOption option = (CodeReviewBaselineOption) ProjectOptionRegistry
				.getInstance().getOption("<p>", "review.baseline", null, CodeReviewBaselineOption.class, projectOptionIndex);
		if (option != null) {
			try {
				LocalDate baseLineDate = option.getBaselineDate();
				if (baseLineDate == null) {
					return -1;
				}
				// For example, 2020-01-01 in UTC gives 1577836800000.
				return baseLineDate.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
			} catch (ParseException e) {
				LOGGER.error("Failed to parse base line, so ignoring this option: " + e.getMessage(), e);
				return -1;
			}
		}
		return -1;
	}

	/** Create a metrics index assessment for the content and the traffic light color given. */
	private static Assessment singleFileAssessment(String content, ETrafficLightColor color) {
		Assessment assessment = new Assessment();
		// The color is weighted by the number of lines, so a 10-line file adds 10 to its color;
		// empty content counts whatever splitLinesAsList returns for it.
		assessment.add(color, StringUtils.splitLinesAsList(content).size());
		return assessment;
	}
}
