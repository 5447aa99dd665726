package org.conqat.engine.index.repository;

/** Stand-in for the engine's index of repository changes (named only). */
public class RepositoryChangeIndex {
}
