package com.polarion.ws.server;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.handler.HandlerInfo;

import org.apache.axis.AxisFault;

import com.polarion.ws.ProjectWebService.ProjectWebService;
import com.polarion.ws.ProjectWebService_types.Project;
import com.polarion.ws.SecurityWebService.SecurityWebService;
import com.polarion.ws.SessionWebService.SessionWebService;
import com.polarion.ws.TrackerWebService.TrackerWebService;
import com.polarion.ws.TrackerWebService_types.Module;
import com.polarion.ws.TrackerWebService_types.WorkItem;

/**
 * Stand-in for the generated Axis stubs (ports) of Polarion's web services: sends each call to the in-process Polarion
 * stand-in registered under the services URL. The session header of the log-in answer is kept in the config of the
 * port's handler infos that declare that header (as the session handler would copy it) and sent with later calls.
 */
public class PolarionPort implements SessionWebService, TrackerWebService, ProjectWebService, SecurityWebService {

	/** The SOAP header that carries the session id. */
	private static final QName SESSION_HEADER = new QName("http://ws.polarion.com/session", "sessionID");

	/** The services URL (the endpoint address without the service name). */
	private final String servicesUrl;

	/** The handler chain of the port, read at call time. */
	private final List<?> handlerChain;

	/** Constructor. */
	public PolarionPort(String endpointAddress, List<?> handlerChain) throws ServiceException {
		try {
			new URL(endpointAddress);
		} catch (MalformedURLException e) {
			throw new ServiceException(e);
		}
		this.servicesUrl = endpointAddress.substring(0, endpointAddress.lastIndexOf('/'));
		this.handlerChain = handlerChain;
	}

	/** Returns the server at the services URL; failing like a refused connection if there is none. */
	private PolarionServer server() throws AxisFault {
		PolarionServer server = PolarionServer.at(servicesUrl);
		if (server == null) {
			throw new AxisFault("Connection refused: no Polarion server at " + servicesUrl);
		}
		return server;
	}

	/** Returns the handler infos of the chain that handle the session header. */
	private List<HandlerInfo> sessionHandlerInfos() {
		return handlerChain.stream().filter(HandlerInfo.class::isInstance).map(HandlerInfo.class::cast)
				.filter(info -> info.getHeaders() != null && Arrays.asList(info.getHeaders()).contains(SESSION_HEADER))
				.collect(Collectors.toList());
	}

	/** Returns the session id the handlers send, or null. */
	private String sessionId() {
		return sessionHandlerInfos().stream().map(info -> (String) info.getHandlerConfig().get(SESSION_HEADER.toString()))
				.filter(Objects::nonNull).findFirst().orElse(null);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void logIn(String userName, String password) throws RemoteException {
		String sessionId = server().logIn(userName, password);
		sessionHandlerInfos().forEach(info -> info.getHandlerConfig().put(SESSION_HEADER.toString(), sessionId));
	}

	@Override
	public void endSession() throws RemoteException {
		server().endSession(sessionId());
	}

	@Override
	public Module[] getModules(String projectId, String location) throws RemoteException {
		return server().getModules(sessionId(), projectId, location);
	}

	@Override
	public WorkItem[] getModuleWorkItems(String moduleURI, String parentWorkItemURI, boolean deep, String[] fields)
			throws RemoteException {
		// parentWorkItemURI and deep are ignored here, so every work item of the module comes
		// back, unlike Polarion, which narrows the result by them.
		return server().getModuleWorkItems(sessionId(), moduleURI, fields);
	}

	@Override
	public Project getProject(String projectId) throws RemoteException {
		return server().getProject(sessionId(), projectId);
	}

	@Override
	public boolean hasPermission(String userId, String permission, String projectId) throws RemoteException {
		return server().hasPermission(sessionId(), userId, permission, projectId);
	}
}
