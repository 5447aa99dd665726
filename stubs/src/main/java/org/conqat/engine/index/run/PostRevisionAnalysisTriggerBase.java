package org.conqat.engine.index.run;

import org.conqat.engine.index.IndexLayer;
import org.conqat.engine.index.shared.CommitDescriptor;
import org.conqat.engine.index.util.ProjectUtils;
import org.conqat.engine.persistence.distribution.ILockProvider;
import org.conqat.engine.persistence.index.schema.SchemaAwareStorageSystem;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.engine.persistence.store.hist.HistoryAccessOption;

/**
 * Stand-in for the engine's base of triggers that run after a revision of a project was analyzed: the engine hands in
 * the project, the analyzed commit and the lock provider; indexes are opened in the project's current storage (history
 * options are accepted and ignored) or in the global storage.
 */
public abstract class PostRevisionAnalysisTriggerBase {

	/** The job that runs the trigger. */
	protected JobDescriptor jobDescriptor;

	/** Provides the locks shared by all parts of the engine. */
	protected ILockProvider lockProvider;

	/** The index layer. */
	private IndexLayer indexLayer;

	/** The id of the project. */
	private String projectId;

	/** Hands in the project, the analyzed commit and the lock provider (called by the engine before the run). */
	public void init(IndexLayer indexLayer, String projectId, CommitDescriptor commit, ILockProvider lockProvider) {
		this.indexLayer = indexLayer;
		this.projectId = projectId;
		this.jobDescriptor = new JobDescriptor(commit);
		this.lockProvider = lockProvider;
	}

	/** Runs the trigger. */
	public abstract void execute() throws StorageException;

	/** Returns the global storage. */
	protected SchemaAwareStorageSystem openGlobalStorageSystem() {
		return indexLayer.openGlobalStorageSystem();
	}

	/** Returns the index of the class in the project. */
	protected <T> T openIndexInProject(Class<T> indexClass) {
		return openIndexInProject(indexClass, null);
	}

	/** Returns the index of the class in the project, read as the option says. */
	protected <T> T openIndexInProject(Class<T> indexClass, HistoryAccessOption historyAccessOption) {
		return indexLayer.openProjectStorageSystem(projectId).openIndex(indexClass, null);
	}

	/** Returns the global index of the class. */
	protected <T> T openGlobalIndex(Class<T> indexClass) {
		return openGlobalStorageSystem().openIndex(indexClass, null);
	}

	/** Returns the alias of the project. */
	protected String getProjectAlias() throws StorageException {
		return ProjectUtils.resolveProjectAlias(projectId, openGlobalStorageSystem());
	}

	/** Returns the id of the project. */
	protected String getProjectId() {
		return projectId;
	}

	/** Returns the index layer. */
	protected IndexLayer getIndexLayer() {
		return indexLayer;
	}

	/** The job that runs the trigger: the commit whose analysis scheduled it. */
	public static class JobDescriptor {

		/** The scheduling commit. */
		private final CommitDescriptor schedulingCommit;

		/** Constructor. */
		public JobDescriptor(CommitDescriptor schedulingCommit) {
			this.schedulingCommit = schedulingCommit;
		}

		/** Returns the scheduling commit. */
		public CommitDescriptor getSchedulingCommit() {
			return schedulingCommit;
		}
	}
}
