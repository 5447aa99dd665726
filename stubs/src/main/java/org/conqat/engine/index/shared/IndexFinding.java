package org.conqat.engine.index.shared;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

import org.conqat.engine.commons.findings.DetachedFinding;
import org.conqat.engine.commons.findings.location.ElementLocation;

/** Stand-in for the engine's finding of an index: type id, group, message, location and properties. */
public class IndexFinding implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The finding type id. */
	private final String typeId;

	/** The group. */
	private final String group;

	/** The message. */
	private final String message;

	/** The location. */
	private final ElementLocation location;

	/** The properties. */
	private final Map<String, Object> properties = new TreeMap<>();

	/** Constructor. */
	public IndexFinding(String typeId, String group, String message, ElementLocation location) {
		this.typeId = typeId;
		this.group = group;
		this.message = message;
		this.location = location;
	}

	/** Returns the id of the finding type of the given category and name. */
	public static String makeFindingTypeId(String category, String name) {
		return category + ":" + name;
	}

	/** Returns the index finding of a detached finding: its type id, group, message and location. */
	public static IndexFinding asRealtimeFinding(DetachedFinding finding) {
		return new IndexFinding(finding.getTypeId(), finding.getGroup(), finding.getMessage(), finding.getLocation());
	}

	/** Sets a property. */
	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}

	/** Returns the type id. */
	public String getTypeId() {
		return typeId;
	}

	/** Returns the message. */
	public String getMessage() {
		return message;
	}

	/** Returns the location. */
	public ElementLocation getLocation() {
		return location;
	}

	/** Returns the properties. */
	public Map<String, Object> getProperties() {
		return properties;
	}

	@Override
	public String toString() {
		return location + " " + typeId + " [" + group + "]: " + message;
	}
}
