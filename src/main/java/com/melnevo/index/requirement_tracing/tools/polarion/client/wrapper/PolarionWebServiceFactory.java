package com.melnevo.index.requirement_tracing.tools.polarion.client.wrapper;

import com.polarion.ws.ProjectWebService.ProjectWebService;
import com.polarion.ws.ProjectWebService.ProjectWebServiceServiceLocator;
import com.polarion.ws.SecurityWebService.SecurityWebService;
import com.polarion.ws.SecurityWebService.SecurityWebServiceServiceLocator;
import com.polarion.ws.SessionWebService.SessionWebService;
import com.polarion.ws.SessionWebService.SessionWebServiceServiceLocator;
import com.polarion.ws.TrackerWebService.TrackerWebService;
import com.polarion.ws.TrackerWebService.TrackerWebServiceServiceLocator;
import com.melnevo.index.requirement_tracing.tools.polarion.client.exception.PolarionClientException;
import com.melnevo.index.requirement_tracing.tools.polarion.client.util.PolarionClientSessionHandlerInfo;
import com.melnevo.index.requirement_tracing.tools.polarion.util.PolarionUtils;

import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.HandlerRegistry;

import org.apache.axis.client.Service;

/**
 * Factory wrapper class to simplify creation and initialization of Polarion web services
 */
public class PolarionWebServiceFactory {

	private final String connectionString;
	/**
	 * One handler instance is shared by all services built by this factory, so they all use one
	 * session.
	 */
	private final HandlerInfo sessionHandler = new PolarionClientSessionHandlerInfo();

	public PolarionWebServiceFactory(String uri) {
		this.connectionString = PolarionUtils.buildConnectionString(uri);
	}

	/**
	 * Build Session web service
	 *
	 * @return Session web service
	 * @throws PolarionClientException in-case that the service locator cannot be initialized
	 */
	public SessionWebService getSessionService() throws PolarionClientException {
		try {
			SessionWebServiceServiceLocator sessionLocator = new SessionWebServiceServiceLocator();
			// Keeps the session between calls on this service.
			sessionLocator.setMaintainSession(true);
			// The handler is added before the endpoint is set and the stub is built, so the stub
			// picks up the changed handler chain.
			addSessionHandler(sessionLocator);
			// Each endpoint is the connection string plus "/" and the service name.
			sessionLocator.setSessionWebServiceEndpointAddress(this.connectionString + "/" + "SessionWebService");
			return sessionLocator.getSessionWebService();
		}
		catch (ServiceException ex) {
			throw new PolarionClientException("Cannot create a web service. Malformed URL provided?", ex);
		}
	}

	/**
	 * Build Tracker web service
	 *
	 * @return Tracker web service
	 * @throws PolarionClientException in-case that the service locator cannot be initialized
	 */
	public TrackerWebService getTrackerService() throws PolarionClientException {
		try {
			TrackerWebServiceServiceLocator trackerLocator = new TrackerWebServiceServiceLocator();
			trackerLocator.setMaintainSession(true);
			addSessionHandler(trackerLocator);
			trackerLocator.setTrackerWebServiceEndpointAddress(this.connectionString + "/" + "TrackerWebService");
			return trackerLocator.getTrackerWebService();
		}
		catch (ServiceException ex) {
			throw new PolarionClientException("Cannot create a web service. Malformed URL provided?", ex);
		}
	}

	/**
	 * Build Project web service
	 *
	 * @return Project web service
	 * @throws PolarionClientException in-case that the service locator cannot be initialized
	 */
	public ProjectWebService getProjectService() throws PolarionClientException {
		try {
			ProjectWebServiceServiceLocator projectLocator = new ProjectWebServiceServiceLocator();
			projectLocator.setMaintainSession(true);
			addSessionHandler(projectLocator);
			projectLocator.setProjectWebServiceEndpointAddress(this.connectionString + "/" + "ProjectWebService");
			return projectLocator.getProjectWebService();
		}
		catch (ServiceException ex) {
			throw new PolarionClientException("Cannot create a web service. Malformed URL provided?", ex);
		}
	}

	/**
	 * Build Security web service
	 *
	 * @return Security web service
	 * @throws PolarionClientException in-case that the service locator cannot be initialized
	 */
	public SecurityWebService getSecurityService() throws PolarionClientException {
		try {
			SecurityWebServiceServiceLocator securityLocator = new SecurityWebServiceServiceLocator();
			securityLocator.setMaintainSession(true);
			addSessionHandler(securityLocator);
			securityLocator.setSecurityWebServiceEndpointAddress(this.connectionString + "/" + "SecurityWebService");
			return securityLocator.getSecurityWebService();
		}
		catch (ServiceException ex) {
			throw new PolarionClientException("Cannot create a web service. Malformed URL provided?", ex);
		}
	}

	/**
	 * Add a session handler for all of the available ports
	 *
	 * @param service the web service to add the session handler
	 * @throws PolarionClientException in-case that the web service is not initialized properly
	 */
	private void addSessionHandler(Service service) throws PolarionClientException {
		HandlerRegistry handlerRegistry = service.getHandlerRegistry();
		try {
			// Every port gets the handler, so the session applies whichever port the stub uses.
			Iterator it = service.getPorts();
			while (it.hasNext()) {
				QName portName = (QName) it.next();
				List<HandlerInfo> chain = handlerRegistry.getHandlerChain(portName);
				// Appends to the registry's live chain; calling this twice on one service would
				// register the handler twice.
				chain.add(this.sessionHandler);
			}
		}
		catch (ServiceException e) {
			throw new PolarionClientException("Unexpected initialization error.", e);
		}

	}
}
