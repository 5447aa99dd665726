package org.conqat.engine.index.configuration.model;

/** Stand-in for the engine's base of configuration options: a named option whose value its behaviour keeps. */
public abstract class ConfigOptionDescriptorBase {

	/** The name of the option. */
	private final String name;

	/** Keeps the value. */
	private final IConfigOptionDescriptorBehaviour behaviour;

	/** Constructor. */
	protected ConfigOptionDescriptorBase(String name, IConfigOptionDescriptorBehaviour behaviour) {
		this.name = name;
		this.behaviour = behaviour;
	}

	/** Returns the name. */
	public String getName() {
		return name;
	}

	/** Sets the value, as the engine does when a project's configuration is applied. */
	public void setValue(Object value) {
		behaviour.storeValue(value);
	}
}
