package com.melnevo.index.repository.git.common;

import com.melnevo.commons.links.MelnevoCommitLinkProvider;

import org.conqat.engine.index.IndexLayer;
import org.conqat.engine.index.configuration.instance.ConnectorConfiguration;
import org.conqat.engine.index.configuration.model.ERepositoryConnector;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.engine.service.shared.client.ServiceCallException;

/**
 * Base of the triggers that report the analysis result of a commit back to the server that hosts its repository
 * ("vote" on the commit).
 *
 * @param <T>
 *            the analysis result that is reported
 */
public abstract class CommitVotingTriggerBase<T> {

	/** The index layer of the server, set when the trigger is run. */
	protected IndexLayer indexLayer;

	/** The connector a vote goes through and the links it contains. */
	public static class SchedulingParameters {

		/** The configuration of the connector to the repository's server. */
		public final ConnectorConfiguration connector;

		/** Builds the links into Melnevo for the analyzed commit. */
		public final MelnevoCommitLinkProvider linkProvider;

		/** Constructor. */
		public SchedulingParameters(ConnectorConfiguration connector, MelnevoCommitLinkProvider linkProvider) {
			this.connector = connector;
			this.linkProvider = linkProvider;
		}
	}

	/** Reports the result through the connector, if the connector is of this trigger's type. */
	public void vote(IndexLayer indexLayer, SchedulingParameters schedulingParams, T result)
			throws StorageException, ServiceCallException {
		// Connectors of another type are skipped without error. The type is compared by its
		// readable name, as stored in the configuration.
		if (!getRepositoryConnector().getReadableName().equals(schedulingParams.connector.getType())) {
			return;
		}
		// This is set before the subclass vote so that the subclass can read it. A skipped vote
		// leaves any earlier value in place.
		this.indexLayer = indexLayer;
		vote(schedulingParams, result);
	}

	/** Returns the type of the connectors this trigger reports through. */
	protected abstract ERepositoryConnector getRepositoryConnector();

	/** Reports the result through the connector. */
	protected abstract void vote(SchedulingParameters schedulingParams, T result)
			throws StorageException, ServiceCallException;
}
