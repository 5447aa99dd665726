package com.polarion.ws.SecurityWebService;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** Stand-in for Polarion's security web service interface. */
public interface SecurityWebService extends Remote {

	/** Returns whether the user has the permission in the project. */
	boolean hasPermission(String userId, String permission, String projectId) throws RemoteException;
}
