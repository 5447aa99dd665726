package org.conqat.engine.index.repository.committree;

/** Stand-in for the engine's index of the commit tree (named only). */
public class CommitTreeIndex {
}
