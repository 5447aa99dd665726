package com.polarion.ws.ProjectWebService;

import java.rmi.Remote;
import java.rmi.RemoteException;

import com.polarion.ws.ProjectWebService_types.Project;

/** Stand-in for Polarion's project web service interface. */
public interface ProjectWebService extends Remote {

	/** Returns the project of the id; an unknown id gives an unresolvable project. */
	Project getProject(String projectId) throws RemoteException;
}
