package com.melnevo.index.architecture;

/** The step that keeps the referenced dependencies of the architectures. */
public class ArchitectureReferenceDependenciesSynchronizer {
}
