package com.polarion.ws.TrackerWebService_types;

import java.util.Calendar;

import com.polarion.ws.ProjectWebService_types.User;
import com.polarion.ws.types.Text;

/** Stand-in for Polarion's web service work item type: the fields that were asked for are filled, the others null. */
public class WorkItem {

	/** The id. */
	private String id;

	/** The title. */
	private String title;

	/** The description. */
	private Text description;

	/** The author. */
	private User author;

	/** The creation time. */
	private Calendar created;

	/** The time of the last update. */
	private Calendar updated;

	/** The assignees. */
	private User[] assignee;

	/** The severity. */
	private EnumOptionId severity;

	/** The status. */
	private EnumOptionId status;

	/** The categories. */
	private Category[] categories;

	/** The links to other work items. */
	private LinkedWorkItem[] linkedWorkItems;

	/** The resolution. */
	private EnumOptionId resolution;

	/** Returns the id. */
	public String getId() {
		return id;
	}

	/** Sets the id. */
	public void setId(String id) {
		this.id = id;
	}

	/** Returns the title. */
	public String getTitle() {
		return title;
	}

	/** Sets the title. */
	public void setTitle(String title) {
		this.title = title;
	}

	/** Returns the description. */
	public Text getDescription() {
		return description;
	}

	/** Sets the description. */
	public void setDescription(Text description) {
		this.description = description;
	}

	/** Returns the author. */
	public User getAuthor() {
		return author;
	}

	/** Sets the author. */
	public void setAuthor(User author) {
		this.author = author;
	}

	/** Returns the creation time. */
	public Calendar getCreated() {
		return created;
	}

	/** Sets the creation time. */
	public void setCreated(Calendar created) {
		this.created = created;
	}

	/** Returns the time of the last update. */
	public Calendar getUpdated() {
		return updated;
	}

	/** Sets the time of the last update. */
	public void setUpdated(Calendar updated) {
		this.updated = updated;
	}

	/** Returns the assignees. */
	public User[] getAssignee() {
		return assignee;
	}

	/** Sets the assignees. */
	public void setAssignee(User[] assignee) {
		this.assignee = assignee;
	}

	/** Returns the severity. */
	public EnumOptionId getSeverity() {
		return severity;
	}

	/** Sets the severity. */
	public void setSeverity(EnumOptionId severity) {
		this.severity = severity;
	}

	/** Returns the status. */
	public EnumOptionId getStatus() {
		return status;
	}

	/** Sets the status. */
	public void setStatus(EnumOptionId status) {
		this.status = status;
	}

	/** Returns the categories. */
	public Category[] getCategories() {
		return categories;
	}

	/** Sets the categories. */
	public void setCategories(Category[] categories) {
		this.categories = categories;
	}

	/** Returns the links to other work items. */
	public LinkedWorkItem[] getLinkedWorkItems() {
		return linkedWorkItems;
	}

	/** Sets the links to other work items. */
	public void setLinkedWorkItems(LinkedWorkItem[] linkedWorkItems) {
		this.linkedWorkItems = linkedWorkItems;
	}

	/** Returns the resolution. */
	public EnumOptionId getResolution() {
		return resolution;
	}

	/** Sets the resolution. */
	public void setResolution(EnumOptionId resolution) {
		this.resolution = resolution;
	}
}
