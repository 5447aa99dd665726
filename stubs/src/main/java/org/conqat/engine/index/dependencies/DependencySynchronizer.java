package org.conqat.engine.index.dependencies;

/** Stand-in for the engine's step that extracts the dependencies (named only). */
public class DependencySynchronizer {
}
