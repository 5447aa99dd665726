package com.melnevo.index.architecture.external;

import com.melnevo.index.external.update.ExternalUploadChangeRetrieverBase;

/** The step that retrieves uploaded architectures as changes. */
public class ExternalArchitectureUploadChangeRetriever extends ExternalUploadChangeRetrieverBase {
}
