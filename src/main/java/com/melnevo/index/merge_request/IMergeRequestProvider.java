package com.melnevo.index.merge_request;

import java.util.List;

import org.conqat.engine.service.shared.client.ServiceCallException;

/** Reads the merge requests of one repository from the server that hosts it. */
public interface IMergeRequestProvider {

	/** Returns the open merge requests of the repository. */
	List<MergeRequest> getOpenMergeRequests() throws ServiceCallException;
}
