package com.melnevo.index.architecture;

/** The index of the references of the architecture definitions. */
public class ArchitectureReferenceIndex {
}
