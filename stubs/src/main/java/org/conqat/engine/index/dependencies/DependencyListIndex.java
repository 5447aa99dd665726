package org.conqat.engine.index.dependencies;

/** Stand-in for the engine's index of dependencies per file (named only). */
public class DependencyListIndex {
}
