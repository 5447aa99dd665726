package org.conqat.engine.index.dependencies;

/** Stand-in for the engine's index of the project's modules (named only). */
public class ProjectModuleIndex {
}
