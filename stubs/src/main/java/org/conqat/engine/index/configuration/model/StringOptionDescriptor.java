package org.conqat.engine.index.configuration.model;

/** Stand-in for the engine's text option (its description and multiline flag only matter to an editor). */
public class StringOptionDescriptor extends ConfigOptionDescriptorBase {

	/** Constructor. */
	public StringOptionDescriptor(String name, String description, boolean multiline,
			IConfigOptionDescriptorBehaviour behaviour) {
		super(name, behaviour);
	}
}
