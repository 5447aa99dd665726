package com.melnevo.index.requirement_tracing.tools.polarion.client.util;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.HandlerInfo;

/**
 * Handler info of the Polarion session, shared by the services of one client: it handles the session header, whose
 * value from the log-in answer it keeps in its config and so hands on to the later requests of every service.
 */
public class PolarionClientSessionHandlerInfo extends HandlerInfo {

	private static final long serialVersionUID = 1L;

	/** The SOAP header that carries the Polarion session id. */
	private static final QName SESSION_ID_HEADER = new QName("http://ws.polarion.com/session", "sessionID");

	/** Constructor. */
	public PolarionClientSessionHandlerInfo() {
		// The header array holds only the session id header, so that is the only SOAP header this
		// handler info declares.
		setHeaders(new QName[] { SESSION_ID_HEADER });
	}
}
