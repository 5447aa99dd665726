package org.conqat.engine.index.shared;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the engine's issue of an outside tool (issue tracker or requirements tool), as stored in its indexes. */
public class MelnevoIssue implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The id. */
	private String id;

	/** The subject (title). */
	private String subject;

	/** The assignee. */
	private String assignee;

	/** The author. */
	private String author;

	/** The description. */
	private String description;

	/** The creation time (ms since 1970). */
	private long created;

	/** The time of the last update (ms since 1970). */
	private long updated;

	/** The status. */
	private String status;

	/** Whether the issue is closed. */
	private boolean closed;

	/** The URL under which the issue can be accessed. */
	private String url;

	/** The names of additional fields of the tool. */
	private List<String> additionalFieldNames;

	/** The values of the additional fields, aligned with their names. */
	private List<String> additionalFieldValues;

	/** The id of the parent, or null. */
	private String parentId;

	/** Constructor for an issue whose other fields are set later. */
	public MelnevoIssue(String id, long created, long updated, String url, List<String> additionalFieldNames,
			List<String> additionalFieldValues, String parentId) {
		this(id, null, null, null, null, created, updated, null, false, url, additionalFieldNames, additionalFieldValues,
				parentId);
	}

	/** Constructor. */
	public MelnevoIssue(String id, String subject, String assignee, String author, String description, long created,
			long updated, String status, boolean closed, String url, List<String> additionalFieldNames,
			List<String> additionalFieldValues, String parentId) {
		this.id = id;
		this.subject = subject;
		this.assignee = assignee;
		this.author = author;
		this.description = description;
		this.created = created;
		this.updated = updated;
		this.status = status;
		this.closed = closed;
		this.url = url;
		this.additionalFieldNames = additionalFieldNames;
		this.additionalFieldValues = additionalFieldValues;
		this.parentId = parentId;
	}

	/** Returns the id. */
	public String getId() {
		return id;
	}

	/** Returns the subject (title). */
	public String getSubject() {
		return subject;
	}

	/** Sets the subject (title). */
	protected void setSubject(String subject) {
		this.subject = subject;
	}

	/** Returns the assignee. */
	public String getAssignee() {
		return assignee;
	}

	/** Sets the assignee. */
	protected void setAssignee(String assignee) {
		this.assignee = assignee;
	}

	/** Returns the author. */
	public String getAuthor() {
		return author;
	}

	/** Sets the author. */
	protected void setAuthor(String author) {
		this.author = author;
	}

	/** Returns the description. */
	public String getDescription() {
		return description;
	}

	/** Sets the description. */
	protected void setDescription(String description) {
		this.description = description;
	}

	/** Sets the time of the last update (ms since 1970). */
	protected void setUpdated(long updated) {
		this.updated = updated;
	}

	/** Returns the status. */
	public String getStatus() {
		return status;
	}

	/** Sets the status. */
	protected void setStatus(String status) {
		this.status = status;
	}

	/** Returns the URL under which the issue can be accessed. */
	public String getUrl() {
		return url;
	}

	/** Returns the names of additional fields of the tool. */
	public List<String> getAdditionalFieldNames() {
		return additionalFieldNames;
	}

	/** Returns the values of the additional fields, aligned with their names. */
	public List<String> getAdditionalFieldValues() {
		return additionalFieldValues;
	}

	/** Returns the id of the parent, or null. */
	public String getParentId() {
		return parentId;
	}
}
