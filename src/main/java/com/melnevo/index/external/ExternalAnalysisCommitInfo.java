package com.melnevo.index.external;

/** Info about the external analysis uploads of a commit; the results index names it as its commit info type. */
public class ExternalAnalysisCommitInfo {
}
