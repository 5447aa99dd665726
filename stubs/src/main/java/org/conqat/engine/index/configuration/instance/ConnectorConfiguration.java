package org.conqat.engine.index.configuration.instance;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for the engine's configuration of one connector of a project: its type and option values by name. */
public class ConnectorConfiguration implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The readable name of the connector type. */
	private final String type;

	/** The option values by option name. */
	private final HashMap<String, String> options;

	/** Constructor. */
	public ConnectorConfiguration(String type, Map<String, String> options) {
		this.type = type;
		this.options = new HashMap<>(options);
	}

	/** Returns the readable name of the connector type. */
	public String getType() {
		return type;
	}

	/** Returns the value of the option, or null. */
	public String getOptionValue(String name) {
		return options.get(name);
	}
}
