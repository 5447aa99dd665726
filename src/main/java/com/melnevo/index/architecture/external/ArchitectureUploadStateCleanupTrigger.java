package com.melnevo.index.architecture.external;

/** The post-revision trigger that cleans up the state of architecture uploads. */
public class ArchitectureUploadStateCleanupTrigger {
}
