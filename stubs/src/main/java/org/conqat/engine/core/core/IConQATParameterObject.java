package org.conqat.engine.core.core;

/** Stand-in for the engine's marker of parameter objects. */
public interface IConQATParameterObject {
}
