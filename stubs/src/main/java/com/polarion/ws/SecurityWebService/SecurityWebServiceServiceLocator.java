package com.polarion.ws.SecurityWebService;

import java.util.Collections;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.client.Service;

import com.polarion.ws.server.PolarionPort;

/**
 * Stand-in for the generated Axis locator of Polarion's security web service: its port is bound to the in-process Polarion
 * stand-in at the endpoint address and carries the handler chain of the port.
 */
public class SecurityWebServiceServiceLocator extends Service {

	private static final long serialVersionUID = 1L;

	/** The name of the only port. */
	private static final QName PORT_NAME = new QName("http://ws.polarion.com/SecurityWebService", "SecurityWebService");

	/** The endpoint address. */
	private String endpointAddress;

	/** Sets the endpoint address. */
	public void setSecurityWebServiceEndpointAddress(String address) {
		endpointAddress = address;
	}

	/** Returns the port at the endpoint address. */
	public SecurityWebService getSecurityWebService() throws ServiceException {
		// The address is passed on unparsed, so a malformed one throws no ServiceException, unlike
		// generated Axis locators.
		return new PolarionPort(endpointAddress, getHandlerRegistry().getHandlerChain(PORT_NAME));
	}

	@Override
	public Iterator<QName> getPorts() {
		return Collections.singletonList(PORT_NAME).iterator();
	}
}
