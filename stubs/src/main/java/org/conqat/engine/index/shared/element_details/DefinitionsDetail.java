package org.conqat.engine.index.shared.element_details;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the engine's macro definitions of a project (name to value), kept in its meta index. */
public class DefinitionsDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The definitions. */
	private final Map<String, String> definitions;

	/** Constructor. */
	public DefinitionsDetail(Map<String, String> definitions) {
		this.definitions = new LinkedHashMap<>(definitions);
	}

	/** Returns the definitions by name. */
	public Map<String, String> getDefinitions() {
		return definitions;
	}
}
