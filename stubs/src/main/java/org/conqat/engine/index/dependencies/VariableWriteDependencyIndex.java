package org.conqat.engine.index.dependencies;

/** Stand-in for the engine's index of writes to variables (named only). */
public class VariableWriteDependencyIndex {
}
