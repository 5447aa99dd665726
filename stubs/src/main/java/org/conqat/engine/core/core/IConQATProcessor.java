package org.conqat.engine.core.core;

/** Stand-in for the engine's processor interface. */
public interface IConQATProcessor {
}
