package org.conqat.engine.index.configuration.model;

/** Stand-in for the engine's option behaviour: where the value of a configuration option is kept. */
public interface IConfigOptionDescriptorBehaviour {

	/** Stores the value of the option. */
	void storeValue(Object value);

	/** Returns the value of the option. */
	Object retrieveValue();

	/** Returns the name of the value's type. */
	String getTypeName();
}
