package com.polarion.ws.TrackerWebService_types;

/** Stand-in for Polarion's web service work item link: the role of the link and the URI of the linked item. */
public class LinkedWorkItem {

	/** The role of the link. */
	private final EnumOptionId role;

	/** The URI of the linked work item. */
	private final String workItemURI;

	/** Constructor. */
	public LinkedWorkItem(EnumOptionId role, String workItemURI) {
		this.role = role;
		this.workItemURI = workItemURI;
	}

	/** Returns the role of the link. */
	public EnumOptionId getRole() {
		return role;
	}

	/** Returns the URI of the linked work item. */
	public String getWorkItemURI() {
		return workItemURI;
	}
}
