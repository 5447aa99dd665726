package org.conqat.engine.index.configuration.instance;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.conqat.lib.commons.collections.UnmodifiableList;

import com.fasterxml.jackson.annotation.JsonFormat;

/** Stand-in for the engine's configuration of one project: its id, name and connectors. */
public class ProjectConfiguration implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The id of the project in the index layer. */
	private String id;

	/** The name of the project. */
	private String name;

	/** The connectors of the project; in the project file one {@code connectors} element each. */
	@JsonFormat(with = JsonFormat.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
	private ArrayList<ConnectorConfiguration> connectors = new ArrayList<>();

	/** Constructor. */
	public ProjectConfiguration() {
		// the fields are read from the project file
	}

	/** Constructor. */
	public ProjectConfiguration(List<ConnectorConfiguration> connectors) {
		this.connectors = new ArrayList<>(connectors);
	}

	/** Returns the id of the project in the index layer. */
	public String getId() {
		return id;
	}

	/** Returns the name of the project. */
	public String getName() {
		return name;
	}

	/** Returns the connectors of the project. */
	public UnmodifiableList<ConnectorConfiguration> getConnectors() {
		return new UnmodifiableList<>(connectors);
	}
}
