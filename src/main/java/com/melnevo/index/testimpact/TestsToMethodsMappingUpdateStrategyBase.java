package com.melnevo.index.testimpact;

import com.melnevo.index.testgap.MethodInfoIndex;

import org.conqat.engine.index.core.KeyDelta;
import org.conqat.engine.persistence.store.StorageException;

/**
 * Base class of the strategies that calculate how the tests-to-methods mapping of a commit follows the method
 * changes recorded in the method info index.
 */
abstract class TestsToMethodsMappingUpdateStrategyBase {

	/** The method info index of the current commit. */
	protected final MethodInfoIndex methodInfoIndex;

	/** The delta of the method info index against the (first) parent commit. */
	protected final KeyDelta methodInfoIndexDelta;

	/** Constructor. */
	TestsToMethodsMappingUpdateStrategyBase(MethodInfoIndex methodInfoIndex, KeyDelta methodInfoIndexDelta) {
		// Both are only stored here; subclasses read them in calculateUpdate, so the delta has to
		// describe the changes that lead to exactly this method info index.
		this.methodInfoIndex = methodInfoIndex;
		this.methodInfoIndexDelta = methodInfoIndexDelta;
	}

	/** Calculates the update of the tests-to-methods mapping of the current commit. */
	abstract TestsToMethodsMapIndexUpdate calculateUpdate() throws StorageException;
}
