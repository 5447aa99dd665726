package org.conqat.engine.index.configuration.instance;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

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

	/** Constructor for the project file's XML form: the type and an {@code options} element (name, value) per option. */
	@JsonCreator
	private ConnectorConfiguration(@JsonProperty("type") String type, @JsonProperty("options") @JsonFormat(
			with = JsonFormat.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY) List<Map<String, String>> options) {
		this(type, options.stream().collect(Collectors.toMap(o -> o.get("name"), o -> o.get("value"))));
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
