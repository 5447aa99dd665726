package com.melnevo.index.requirement_tracing.tools.polarion.client.wrapper;

import com.polarion.ws.ProjectWebService.ProjectWebService;
import com.polarion.ws.ProjectWebService_types.Project;
import com.polarion.ws.SecurityWebService.SecurityWebService;
import com.polarion.ws.SessionWebService.SessionWebService;
import com.polarion.ws.TrackerWebService.TrackerWebService;
import com.polarion.ws.TrackerWebService_types.Module;
import com.polarion.ws.TrackerWebService_types.WorkItem;
import com.melnevo.index.requirement_tracing.tools.polarion.client.exception.PolarionClientException;
import com.melnevo.index.requirement_tracing.tools.polarion.client.exception.PolarionServerException;

import java.rmi.RemoteException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.conqat.engine.index.accounts.ExternalCredentials;

/**
 * Class to handle client-server communication
 */
public class PolarionServiceClient {

	/**
	 * Used only to log failed session closes, which are not rethrown so the original error is
	 * still reported.
	 */
	private static final Logger LOGGER = LogManager.getLogger();

	private final TrackerWebService trackerService;

	private final SessionWebService sessionService;

	private final ProjectWebService projectService;

	private final SecurityWebService securityService;

	private final String username;
	private final String password;

	public PolarionServiceClient(ExternalCredentials credentials) throws PolarionClientException {
		this(credentials.uri, credentials.username, credentials.password);
	}

	/**
	 * All four services are built from the same factory, so they share one connection string and
	 * session handler.
	 */
	public PolarionServiceClient(String uri, String username, String password) throws PolarionClientException {
		this.username = username;
		this.password = password;

		PolarionWebServiceFactory factory = new PolarionWebServiceFactory(uri);
		sessionService = factory.getSessionService();
		trackerService = factory.getTrackerService();
		projectService = factory.getProjectService();
		securityService = factory.getSecurityService();
	}

	/**
	 * Try to login user to Polarion.
	 *
	 * @throws PolarionServerException in case of network error or unauthorized user
	 */
	public void login() throws PolarionServerException {
		try {
			// Succeeds only through the session service; the other services depend on the session
			// handler to carry this login.
			sessionService.logIn(username, password);
		}
		catch (RemoteException e) {
			throw new PolarionServerException("Login to Polarion server failed. URI misspelled? Invalid user credentials provided?"
					, e);
		}
	}

	/**
	 * Get Polarion {@link Module}'s for the given location. The location is relative to the Polarion List of modules, e.g. SUBPROJECT_ID/Module
	 *
	 * @param location project modules location pattern i.e. SUBPROJECT_ID/Module
	 * @return the corresponding modules ids for the location pattern
	 * @throws PolarionServerException in case of network related errors
	 */
	public Module[] getModules(String projectId, String location) throws PolarionServerException {
		try {
			return trackerService.getModules(projectId, location);
		}
		catch (RemoteException e) {
			// On a failed request the session is closed first so it is not left open; an error
			// while closing is only logged, so the request error is still thrown.
			try {
				sessionService.endSession();
			}
			catch (RemoteException ex) {
				LOGGER.warn("Could not close session: " + ex.getMessage(), ex);
			}
			throw new PolarionServerException("Retrieving modules from Polarion server failed.", e);
		}
	}

	/**
	 * End the current Polarion session
	 *
	 * @throws PolarionServerException in case of network errors
	 */
	public void endSession() throws PolarionServerException {
		try {
			sessionService.endSession();
		}
		catch (RemoteException e) {
			// A second close is tried once after the first fails; its own failure is only logged
			// before the original error is thrown.
			try {
				sessionService.endSession();
			}
			catch (RemoteException ex) {
				LOGGER.warn("Could not close session: " + ex.getMessage(), ex);
			}
			throw new PolarionServerException("Ending Polarion server session failed.", e);
		}
	}

	/**
	 * Get Polarion {@link WorkItem}'s for the given {@link Module}
	 *
	 * @param module         the module
	 * @param fieldsToFill   the optional work items fields that should be returned
	 * @return the module work items
	 * @throws PolarionServerException in case of network errors
	 */
	public WorkItem[] getModuleWorkItems(Module module, String[] fieldsToFill) throws PolarionServerException {
		try {
			// The null argument and the flag are passed unchanged; only the fields listed in
			// fieldsToFill are filled in the returned items.
			return trackerService.getModuleWorkItems(module.getUri(), null, true, fieldsToFill);
		}
		catch (RemoteException e) {
			try {
				sessionService.endSession();
			}
			catch (RemoteException ex) {
				LOGGER.warn("Could not close session: " + ex.getMessage(), ex);
			}
			throw new PolarionServerException("Retrieving work items from the request module failed.", e);
		}
	}

	/**
	 * Get Polarion Project object for a given project id.
	 *
	 * @param projectId Polarion project id
	 * @return corresponding Polarion Project object
	 * @throws PolarionServerException in case of network errors
	 */
	public Project getProject(String projectId) throws PolarionServerException {
		try {
			return projectService.getProject(projectId);
		}
		catch (RemoteException e) {
			try {
				sessionService.endSession();
			}
			catch (RemoteException ex) {
				LOGGER.warn("Could not close session: " + ex.getMessage(), ex);
			}
			throw new PolarionServerException("Retrieving the Polarion project " + projectId + " failed.", e);
		}
	}

	/**
	 * Check if a given Polarion user has the required permission for a given project
	 *
	 * @param projectId    Polarion project id
	 * @param permissionId permission id
	 * @return if the user has the permission or not
	 * @throws PolarionServerException in case of network errors
	 */
	public boolean hasPermission(String projectId, String permissionId) throws PolarionServerException {
		try {
			// Checks the user given at construction, not necessarily the one currently logged in.
			return securityService.hasPermission(this.username, permissionId, projectId);
		}
		catch (RemoteException e) {
			try {
				sessionService.endSession();
			}
			catch (RemoteException ex) {
				LOGGER.warn("Could not close session: " + ex.getMessage(), ex);
			}
			throw new PolarionServerException("Checking the permission " + permissionId + " for project " + projectId + " " +
					"failed.", e);
		}
	}
}
