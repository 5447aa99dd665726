/*
 * Configures a Polarion connector from three user-facing options: the project ID, a requirement
 * space name and a list of document-name regular expressions. The same three values go into a
 * PolarionDocumentLocation for account validation. They are also passed, under the parameter-name
 * constants of PolarionDocumentLocation, to the PolarionSynchronizer trigger that the base class
 * builds. Both constructors end in the one that calls autoExpose. Package-private setters and a
 * getter let tests set and read the fields directly.
 */
package com.melnevo.index.requirement_tracing.connectors.polarion;

import com.google.common.annotations.VisibleForTesting;
import com.melnevo.index.requirement_tracing.connectors.RequirementsManagementToolConnectorDescriptorBase;
import com.melnevo.index.requirement_tracing.tools.polarion.client.wrapper.PolarionConnectorValidator;
import com.melnevo.index.requirement_tracing.tools.polarion.model.polarion.PolarionDocumentLocation;
import com.melnevo.index.requirement_tracing.triggers.polarion.PolarionSynchronizer;

import java.util.Collections;
import java.util.List;

import org.conqat.engine.index.configuration.model.AccountCredentials;
import org.conqat.engine.index.configuration.model.ConfigExposed;
import org.conqat.engine.index.configuration.model.ConnectorValidationException;
import org.conqat.engine.index.configuration.model.ERequirementsManagementTool;
import org.conqat.engine.index.configuration.project.TriggerBuilder;

/** Connector descriptor for the Polarion connector. */
public class PolarionRequirementsManagementToolConnectorDescriptor
		extends RequirementsManagementToolConnectorDescriptorBase {
	/**
	 * Has no default, so it stays null until it is configured.
	 */
	@ConfigExposed(name = "Project ID", description = "ID of the Polarion project to read requirements from")
	private String polarionProjectId;

	/**
	 * Defaults to "Requirements". It is relative to the project's modules folder.
	 */
	@ConfigExposed(name = "Requirement space name", description = "Location (relative to \"modules\" folder of the Polarion project) containing documents/modules with requirement definitions.")
	private String requirementSpaceName = "Requirements";

	/**
	 * The default is a single-element list from Collections.singletonList, which cannot be
	 * modified. It has to be replaced rather than added to.
	 */
	@ConfigExposed(name = "Document (module) name(s)", description = "Regular expressions that identify modules/documents containing work items of time \"Requirement\". This is relative to the document space.", multilineText = true)
	private List<String> includedDocumentRegexps = Collections.singletonList("System Requirement Specification");

	/** Public no-arg constructor. */
	public PolarionRequirementsManagementToolConnectorDescriptor() {
		// Passes null credentials, so the account identifier must be set before a trigger is
		// created.
		this(null);
	}

	@Override
	public Class<PolarionSynchronizer> getRequirementSynchronizerClass() {
		return PolarionSynchronizer.class;
	}

	/** Constructor. */
	@VisibleForTesting
	/* package */ PolarionRequirementsManagementToolConnectorDescriptor(AccountCredentials credentials) {
		super(ERequirementsManagementTool.POLARION, credentials);
		autoExpose();
	}

	@Override
	protected void validateAccountDetails(String url, String username, String password)
			throws ConnectorValidationException {
		// Reads the fields at call time, so validation checks whatever project, space and regexes
		// are set at that moment.
		PolarionConnectorValidator connectorValidator = new PolarionConnectorValidator(url, username, password,
				new PolarionDocumentLocation(polarionProjectId, requirementSpaceName, includedDocumentRegexps));
		// The only checked exception this method can pass on is ConnectorValidationException, the
		// one it declares.
		connectorValidator.validateConnector();
	}

	@Override
	protected void passParametersToRequirementSynchronizer(TriggerBuilder requirementSynchronizer) {
		// These are the parameter names that PolarionSynchronizer reads.
		requirementSynchronizer.addBlockParameter(PolarionDocumentLocation.PROJECT_PARAMETER_NAME, polarionProjectId);
		// The space name is sent under the document-location parameter name.
		requirementSynchronizer.addBlockParameter(PolarionDocumentLocation.DOCUMENT_LOCATION_PARAMETER_NAME,
				requirementSpaceName);
		// The whole regex list is passed under one name through the list-taking variant.
		requirementSynchronizer.addBlockParameters(PolarionDocumentLocation.INCLUDED_DOCUMENTS_PARAMETER_NAME,
				includedDocumentRegexps);
	}

	@VisibleForTesting
	public String getPolarionProjectId() {
		return polarionProjectId;
	}

	/* package */ void setPolarionProjectId(String polarionProjectId) {
		// Package-private, so only this package and its tests can set the project ID.
		this.polarionProjectId = polarionProjectId;
	}

	@VisibleForTesting
	/* package */ void setRequirementSpaceName(String requirementSpaceName) {
		this.requirementSpaceName = requirementSpaceName;
	}

	@VisibleForTesting
	/* package */ void setIncludedDocumentRegexps(List<String> includedDocumentRegexps) {
		// Stores the given list itself, so later changes to that list show through.
		this.includedDocumentRegexps = includedDocumentRegexps;
	}

}
