package com.melnevo.index.architecture;

/** The step that removes the findings of deleted architectures. */
public class ArchitectureFindingsCleaner {
}
