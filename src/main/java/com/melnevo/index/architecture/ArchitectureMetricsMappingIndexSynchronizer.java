package com.melnevo.index.architecture;

/** The step that maps metrics to architecture components. */
public class ArchitectureMetricsMappingIndexSynchronizer {
}
