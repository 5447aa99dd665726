package com.melnevo.index.architecture;

/** The step that checks the dependencies against the architectures. */
public class IndexBasedArchitectureAnalysis {
}
