package com.melnevo.index.option;

import java.io.Serializable;

import org.conqat.engine.persistence.index.IProjectIndex;
import org.conqat.engine.persistence.index.Index;
import org.conqat.engine.persistence.index.SerializationBasedValueIndexBase;
import org.conqat.engine.persistence.store.IStore;

/** Index of the options set for the project, by option name. */
@Index(name = ProjectOptionIndex.INDEX_NAME)
public class ProjectOptionIndex extends SerializationBasedValueIndexBase<Serializable> implements IProjectIndex {

	/** Index name. */
	public static final String INDEX_NAME = "project-options";

	/** Constructor. */
	public ProjectOptionIndex(IStore store) {
		// Option values are stored through Java serialization, so every value must be Serializable
		// and be read back with its class.
		super(store);
	}
}
