package org.conqat.engine.index.dependencies;

/** Stand-in for the engine's index of dependencies between types (named only). */
public class TypeDependencyIndex {
}
