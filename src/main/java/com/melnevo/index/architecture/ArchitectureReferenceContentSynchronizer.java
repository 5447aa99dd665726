package com.melnevo.index.architecture;

/** The step that keeps the referenced content of the architectures. */
public class ArchitectureReferenceContentSynchronizer {
}
