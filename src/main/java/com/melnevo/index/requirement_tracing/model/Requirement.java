package com.melnevo.index.requirement_tracing.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import org.conqat.engine.index.shared.MelnevoIssue;
import org.conqat.lib.commons.assertion.CCSMAssert;
import org.conqat.lib.commons.string.StringUtils;

/**
 * A requirement is any kind of requirement used in your requirements
 * engineering tool as a basic element to summarize requirements on a high
 * level.
 */
public class Requirement extends MelnevoIssue {

	private static final long serialVersionUID = 1L;

	/** Constructor. */
	private Requirement(String id, long created, List<String> additionalFieldNames, List<String> additionalFieldValues,
			String url, String parentId) {
		// Used only by the builder; the update time starts at 0 and the remaining fields are set
		// through the builder methods.
		super(id, created, 0L, url, additionalFieldNames, additionalFieldValues, parentId);
	}

	/**
	 * @param id
	 *            The unique identifier of this requirement.
	 * @param subject
	 *            Title of the requirement
	 * @param assignee
	 *            The assignee(s) of this requirement.
	 * @param author
	 *            The author of this requirement.
	 * @param description
	 *            The description of this requirement.
	 * @param created
	 *            The creation date of this requirement (in milliseconds since
	 *            1970).
	 * @param updated
	 *            The date at which one of the above values were updated the
	 *            last time (in milliseconds since 1970).
	 * @param status
	 *            The status of this requirement.
	 * @param closed
	 *            Whether this requirement is closed.
	 * @param url
	 *            The URL under which this requirement can be accessed.
	 * @param additionalFieldNames
	 *            The names for additional fields of a specific issue management
	 *            tool. Has to correspond to {@link #additionalFieldValues} with
	 *            respect to indices.
	 * @param additionalFieldValues
	 *            The values for additional fields of a specific issue
	 *            management tool.
	 * @param parentId
	 *            The parent this requirement belongs to. Empty in case this
	 *            requirement does not belong to a parent requirement.
	 */
	@JsonCreator
	public Requirement(@JsonProperty("id") String id,
			@JsonProperty("subject") String subject,
			@JsonProperty("assignee") String assignee,
			@JsonProperty("author") String author,
			@JsonProperty("description") String description, @JsonProperty("created") long created,
			@JsonProperty("updated") long updated, @JsonProperty("status") String status,
			@JsonProperty("closed") boolean closed, @JsonProperty("url") String url,
			@JsonProperty("additionalFieldNames") List<String> additionalFieldNames,
			@JsonProperty("additionalFieldValues") List<String> additionalFieldValues,
			@JsonProperty("parentId") String parentId) {
		// The assertion runs only after super, so a null ID has already reached the base
		// constructor by the time it is rejected.
		super(id, subject, assignee, author, description, created, updated, status, closed, url, additionalFieldNames,
				additionalFieldValues, parentId);

		// Only null is rejected here; an empty string passes despite the message.
		CCSMAssert.isNotNull(id, "A requirement must have a non-empty ID.");
	}

	/** Additional assignees for this requirement. */
	private List<String> additionalAssignees = new ArrayList<>();

	/** Sets additional assignees. */
	private void setAdditionalAssignees(List<String> additionalAssignees) {
		this.additionalAssignees = additionalAssignees;
	}

	/**
	 * Builder class to build requirements.
	 */
	public static class RequirementBuilder {
		/** The requirement to build. */
		private final Requirement requirement;

		/** Constructor. */
		public RequirementBuilder(String id, long created, List<String> additionalFieldNames,
				List<String> additionalFieldValues, String url, String parentId) {
			// Checked before construction, so the builder never holds a requirement without an ID.
			CCSMAssert.isNotNull(id, "A requirement must have a non-empty ID.");
			requirement = new Requirement(id, created, additionalFieldNames, additionalFieldValues, url, parentId);
		}

		/** Sets the title. */
		public RequirementBuilder subject(String title) {
			// Null text values are stored as empty strings so readers need no null checks; the
			// assignee list and the update time are stored as given.
			requirement.setSubject(StringUtils.emptyIfNull(title));
			return this;
		}

		/** Sets the description. */
		public RequirementBuilder description(String description) {
			requirement.setDescription(StringUtils.emptyIfNull(description));
			return this;
		}

		/** Sets the author. */
		public RequirementBuilder author(String author) {
			requirement.setAuthor(StringUtils.emptyIfNull(author));
			return this;
		}

		/** Sets the assignee. */
		public RequirementBuilder assignee(String assignee) {
			requirement.setAssignee(StringUtils.emptyIfNull(assignee));
			return this;
		}

		/** Sets the additional assignees. */
		public RequirementBuilder additionalAssignees(List<String> assignees) {
			// The list is stored by reference, and null is accepted as is.
			requirement.setAdditionalAssignees(assignees);
			return this;
		}

		/** Sets the status. */
		public RequirementBuilder status(String status) {
			requirement.setStatus(StringUtils.emptyIfNull(status));
			return this;
		}

		/** Sets the time of the last update. */
		public RequirementBuilder updated(long updated) {
			requirement.setUpdated(updated);
			return this;
		}

		/** Returns the built requirement. */
		public Requirement build() {
			// Returns the same instance every time, so calling setters after build also changes
			// requirements already returned.
			return requirement;
		}
	}
}
