package org.conqat.engine.index.dependencies;

/** Stand-in for the engine's step that fills the project module index (named only). */
public class ProjectModuleIndexSynchronizer {
}
