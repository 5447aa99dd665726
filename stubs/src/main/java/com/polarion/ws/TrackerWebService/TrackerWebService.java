package com.polarion.ws.TrackerWebService;

import java.rmi.Remote;
import java.rmi.RemoteException;

import com.polarion.ws.TrackerWebService_types.Module;
import com.polarion.ws.TrackerWebService_types.WorkItem;

/** Stand-in for Polarion's tracker web service interface: documents (modules) and their work items. */
public interface TrackerWebService extends Remote {

	/** Returns the modules of the project under the location (relative to its modules folder), null if none is there. */
	Module[] getModules(String projectId, String location) throws RemoteException;

	/** Returns the work items of the module with only the given fields filled. */
	WorkItem[] getModuleWorkItems(String moduleURI, String parentWorkItemURI, boolean deep, String[] fields)
			throws RemoteException;
}
