package org.conqat.engine.commons.findings;

import java.io.Serializable;

import org.conqat.engine.commons.findings.location.ElementLocation;

/** Stand-in for the engine's finding detached from any index: type id, group, message and location. */
public class DetachedFinding implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The finding type id. */
	private final String typeId;

	/** The group. */
	private final String group;

	/** The message. */
	private final String message;

	/** The location. */
	private final ElementLocation location;

	/** Constructor. */
	public DetachedFinding(String typeId, String group, String message, ElementLocation location) {
		this.typeId = typeId;
		this.group = group;
		this.message = message;
		this.location = location;
	}

	/** Returns the type id. */
	public String getTypeId() {
		return typeId;
	}

	/** Returns the group. */
	public String getGroup() {
		return group;
	}

	/** Returns the message. */
	public String getMessage() {
		return message;
	}

	/** Returns the location. */
	public ElementLocation getLocation() {
		return location;
	}
}
