/*
 * Runs as an analysis step that loads the configured account's credentials. It then builds an
 * importer from them and the configured document location, which writes requirements into the
 * requirements index. Polarion client and server errors are logged rather than thrown, so a failed
 * import does not fail the step.
 */
package com.melnevo.index.requirement_tracing.triggers.polarion;

import com.melnevo.index.requirement_tracing.tools.polarion.client.exception.PolarionClientException;
import com.melnevo.index.requirement_tracing.tools.polarion.client.exception.PolarionServerException;
import com.melnevo.index.requirement_tracing.tools.polarion.client.wrapper.PolarionRequirementImporter;
import com.melnevo.index.requirement_tracing.tools.polarion.model.polarion.PolarionDocumentLocation;
import com.melnevo.index.requirement_tracing.triggers.RequirementsManagementToolSynchronizerBase;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.conqat.engine.index.accounts.ExternalCredentials;
import org.conqat.engine.index.core.annotations.StepParameterObject;
import org.conqat.engine.persistence.store.StorageException;

/**
 * Engine component fetching requirements from an attached Polarion server
 * and storing them in the requirements index.
 */
public class PolarionSynchronizer extends RequirementsManagementToolSynchronizerBase {

	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * Created up front through the no-argument constructor, so the step framework can fill its
	 * annotated fields.
	 */
	@StepParameterObject
	private PolarionDocumentLocation polarionDocumentLocation = new PolarionDocumentLocation();


	@Override
	public void execute() throws StorageException {
		// Fetched before the try block, so a StorageException from this lookup propagates instead
		// of being logged.
		ExternalCredentials externalCredentials = this.externalCredentialsIndex.getExternalCredentials(accountIdentifier);

		try {
			PolarionRequirementImporter importer = new PolarionRequirementImporter(externalCredentials, polarionDocumentLocation);
			importer.importRequirements(requirementsIndex);
		} catch (PolarionClientException | PolarionServerException ex) {
			// The step ends normally after logging, leaving the requirements index with whatever
			// the importer wrote before the failure.
			LOGGER.error("Failed to import requirements: " + ex.getMessage(), ex);
		}
	}
}
