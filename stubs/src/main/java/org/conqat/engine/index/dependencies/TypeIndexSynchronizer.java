package org.conqat.engine.index.dependencies;

/** Stand-in for the engine's step that fills the type index (named only). */
public class TypeIndexSynchronizer {
}
