package org.conqat.engine.persistence.distribution;

import java.util.concurrent.locks.Lock;

/** Stand-in for the engine's provider of named locks, shared by all parts that use the same name. */
public interface ILockProvider {

	/** Returns the lock of the given name. */
	Lock obtainLock(String name);
}
