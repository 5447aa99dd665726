package com.polarion.ws.SessionWebService;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** Stand-in for Polarion's session web service interface: logging in and ending the session. */
public interface SessionWebService extends Remote {

	/** Logs the user in; the session then holds for the services that share the session handler. */
	void logIn(String userName, String password) throws RemoteException;

	/** Ends the session. */
	void endSession() throws RemoteException;
}
