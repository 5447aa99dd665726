/*
 * Holds where requirements are searched for in Polarion: a project id, a location within it and
 * regular expressions for document names. Its fields are filled either by the step framework
 * through the parameter annotations or through the full constructor.
 */
package com.melnevo.index.requirement_tracing.tools.polarion.model.polarion;

import java.util.List;

import org.conqat.engine.index.core.annotations.StepParameter;

/**
 * Regexs and basic location information for searching the requirements inside the Polarion instance.
 */
public class PolarionDocumentLocation {

	/**
	 * These constants are also the annotation values below, so renaming one changes the configured
	 * parameter name.
	 */
	public static final String PROJECT_PARAMETER_NAME = "project-id";
	public static final String DOCUMENT_LOCATION_PARAMETER_NAME = "document-location";
	public static final String INCLUDED_DOCUMENTS_PARAMETER_NAME = "document-names";

	@StepParameter(PROJECT_PARAMETER_NAME)
	private String projectId;

	@StepParameter(DOCUMENT_LOCATION_PARAMETER_NAME)
	private String location;

	@StepParameter(INCLUDED_DOCUMENTS_PARAMETER_NAME)
	private List<String> documentNameRegexps;

	/**
	 * Leaves every field null until the step framework sets them.
	 */
	public PolarionDocumentLocation() {
		// Parameters are filled in through the step parameter annotations
	}

	public PolarionDocumentLocation(String projectId, String location, List<String> documentNameRegexps) {
		this.projectId = projectId;
		this.location = location;
		this.documentNameRegexps = documentNameRegexps;
	}

	public String getProjectId() {
		return projectId;
	}

	public String getLocation() {
		return location;
	}

	/**
	 * Returns the stored list itself, not a copy.
	 */
	public List<String> getDocumentNameRegexps() {
		return documentNameRegexps;
	}
}
