package org.conqat.engine.index.shared.element_details;

import java.io.Serializable;

/** Stand-in for the engine's element detail that marks an element as test code. */
public class PartOfTestCodeDetail implements Serializable {

	private static final long serialVersionUID = 1L;
}
