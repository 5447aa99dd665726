package com.melnevo.index.requirement_tracing.tools.polarion.client.wrapper;

import com.polarion.ws.ProjectWebService_types.Project;
import com.polarion.ws.TrackerWebService_types.Module;
import com.melnevo.index.requirement_tracing.tools.polarion.client.exception.PolarionClientException;
import com.melnevo.index.requirement_tracing.tools.polarion.client.exception.PolarionServerException;
import com.melnevo.index.requirement_tracing.tools.polarion.model.polarion.EPolarionApplicablePermission;
import com.melnevo.index.requirement_tracing.tools.polarion.model.polarion.PolarionDocumentLocation;

import java.util.Arrays;
import java.util.Optional;
import java.util.regex.Pattern;

import org.conqat.engine.index.configuration.model.ConnectorValidationException;
import org.conqat.engine.index.configuration.project.ConnectorUtils;

/**
 * Validator class for Polarion connector
 */
public class PolarionConnectorValidator {

	/**
	 * Used for both the project id and the document location and name patterns, so the permission,
	 * project and module checks all target the same project.
	 */
	private final PolarionDocumentLocation documentLocation;
	private final PolarionServiceClient polarionClient;

	/**
	 * Creates a new instance of the validator.
	 *
	 * @param uri              URI of the Polarion server
	 * @param username         Polarion username
	 * @param password         Polarion password
	 * @param documentLocation Polarion project id, document location and document name regular expressions
	 * @throws ConnectorValidationException in-case that the Polarion web services cannot be created.
	 */
	public PolarionConnectorValidator(String uri, String username, String password, PolarionDocumentLocation documentLocation)
			throws ConnectorValidationException {
		this.documentLocation = documentLocation;
		// Only web service creation can fail here; nothing is sent to the server until
		// validateConnector logs in.
		try {
			this.polarionClient = new PolarionServiceClient(uri, username, password);
		}
		catch (PolarionClientException e) {
			throw new ConnectorValidationException("Could not validate Polarion connector. ", e);
		}
	}

	/**
	 * Validate access to the required APIs. We perform the following validation steps: - Login. - Check if the user has all
	 * required permissions for the specified Polarion project. - Check if we can get the Project with the given project id. -
	 * Check if the provided document names are regular expressions. - Check if we can get the Requirement Document with the
	 * given document location.
	 *
	 * @throws ConnectorValidationException if any of the above validation steps led to an exception being thrown
	 */
	public void validateConnector() throws ConnectorValidationException {
		try {
			// Login must come first: every later call uses the session the services keep, so the
			// checks below would fail without it.
			polarionClient.login();

			try {
				validatePermissions();

				validateProjectId();

				// Runs before validateDocumentLocation, which matches module ids with these patterns
				// and would otherwise fail on an invalid pattern.
				ConnectorUtils.validateRegexPattern("Document name", documentLocation.getDocumentNameRegexps());

				validateDocumentLocation();
			}
			finally {
				// Also reached when a check throws, so the session is not left open.
				polarionClient.endSession();
			}
		}
		catch (PolarionServerException | PolarionClientException e) {
			// Client and server failures both become a ConnectorValidationException carrying the
			// original message.
			throw new ConnectorValidationException(e.getMessage(), e);
		}
	}

	/**
	 * Validate for the provided Polarion project id
	 *
	 * @throws PolarionClientException in-case that the provided project id is malformed or not found
	 * @throws PolarionServerException in case that a connection to the Polarion server cannot be established
	 */
	private void validateProjectId() throws PolarionClientException, PolarionServerException {
		Project project = polarionClient.getProject(documentLocation.getProjectId());
		// A project id that is not found still returns a Project object, so the unresolvable flag
		// is checked rather than a null result.
		if (project.isUnresolvable()) {
			throw new PolarionClientException("Provided project name could not be found in Polarion server. Probably " + "misspelled?");
		}
	}

	/**
	 * Validate for the provided Polarion document location
	 *
	 * @throws PolarionClientException in-case that the provided document location is malformed or not found
	 * @throws PolarionServerException in case that a connection to the Polarion server cannot be established
	 */
	private void validateDocumentLocation() throws PolarionClientException, PolarionServerException {
		Module[] modules = polarionClient.getModules(documentLocation.getProjectId(), documentLocation.getLocation());
		// A null result means the location does not exist; an existing location with no modules
		// gives an empty array and fails the match check below instead.
		if (modules == null) {
			throw new PolarionClientException("Provided document location could not be found in Polarion server. Is the " +
					"path relative to the Modules folder?");
		}

		// It is enough for one pattern to match one module id; the loop stops at the first hit.
		boolean anyMatch = false;

		for (String documentNameRegex : documentLocation.getDocumentNameRegexps()) {
			// Pattern.matches needs the whole id to match and is case sensitive, unlike the case
			// insensitive matching used on import.
			Optional<String> regexMatch = Arrays.stream(modules).map(Module::getId).filter(moduleId -> Pattern.matches(documentNameRegex, moduleId)).findFirst();
			if (regexMatch.isPresent()) {
				anyMatch = true;
				break;
			}
		}

		if (!anyMatch) {
			throw new PolarionClientException("No documents in the given location, or none of the found documents match " +
					"the provided document names regexps. Are the document name regular expressions correct?");
		}
	}


	/**
	 * Validate for user permissions for the given Polarion project.
	 *
	 * @throws PolarionServerException        in case that a connection to the Polarion server cannot be established.
	 * @throws ConnectorValidationException in case that the user does not have the required permissions.
	 */
	private void validatePermissions() throws PolarionServerException, ConnectorValidationException {
		// Every permission in the enum is required; the first missing one stops validation and is
		// named in the message.
		for (EPolarionApplicablePermission applicablePermission : EPolarionApplicablePermission.values()) {
			if (!polarionClient.hasPermission(documentLocation.getProjectId(), applicablePermission.getPermissionId())) {
				throw new ConnectorValidationException("User missing the required permission: " + applicablePermission.getPermissionId() + " for " +
						"project " + documentLocation.getProjectId());
			}
		}
	}
}
