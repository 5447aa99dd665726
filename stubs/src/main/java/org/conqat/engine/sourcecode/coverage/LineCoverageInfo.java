package org.conqat.engine.sourcecode.coverage;

import java.io.Serializable;

/** Stand-in for the engine's line coverage of one file; the program only stores and passes it on. */
public class LineCoverageInfo implements Serializable {

	private static final long serialVersionUID = 1L;
}
