package org.conqat.engine.core.driver.specification;

/** Stand-in for the engine's loader of processor and block specifications (only handed on here). */
public class SpecificationLoader {
	// only handed on
}
