package org.conqat.engine.index.configuration.model;

/** Stand-in for the engine's text option. */
public class StringOptionDescriptor extends ConfigOptionDescriptorBase {

	/** Whether the text may span several lines. */
	private final boolean multiline;

	/** Constructor. */
	public StringOptionDescriptor(String name, String description, boolean multiline,
			IConfigOptionDescriptorBehaviour behaviour) {
		super(name, description, behaviour);
		this.multiline = multiline;
	}

	/** Whether the text may span several lines. */
	public boolean isMultiline() {
		return multiline;
	}
}
