package com.melnevo.index.architecture.external;

/** The step that stores uploaded architectures. */
public class ExternalArchitectureUploadPersister {
}
