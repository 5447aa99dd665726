/*
 * Holds the Polarion permission id strings for reading projects, modules and work items, each
 * exposed through getPermissionId.
 */
package com.melnevo.index.requirement_tracing.tools.polarion.model.polarion;

/**
 * Polarion permission ids for reading projects, modules and work items.
 */
public enum EPolarionApplicablePermission {

	READ_PROJECT("com.polarion.persistence.object.Project.read"),
	READ_MODULE("com.polarion.persistence.object.Module.read"),
	READ_WORK_ITEM("com.polarion.persistence.object.WorkItem.read");

	/**
	 * Fully qualified permission id, e.g. the Project read id for READ_PROJECT.
	 */
	private final String permissionId;

	EPolarionApplicablePermission(String permissionId) {
		this.permissionId = permissionId;
	}

	public String getPermissionId() {
		return this.permissionId;
	}

}
