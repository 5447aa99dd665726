package com.melnevo.index.architecture;

/** The index of the architecture assessments. */
public class ArchitectureAssessmentIndex {
}
