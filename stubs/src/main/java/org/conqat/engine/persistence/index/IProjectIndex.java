package org.conqat.engine.persistence.index;

/** Stand-in for the engine's marker of project indexes. */
public interface IProjectIndex {
}
