package org.conqat.engine.index.resource.metrics.architecture;

/** Stand-in for the engine's step that computes metrics per architecture component (named only). */
public class ArchitectureMetricsIndexSynchronizer {
}
