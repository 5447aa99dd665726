package com.melnevo.index.repository.git.scm_manager.data;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonProperty;

/** The pull requests of a repository as the Melnevo plugin of SCM-Manager reports them. */
public class ScmManagerPullRequests {

	/** A list of pull requests. */
	public static class PullRequests {

		/** The pull requests. */
		@JsonProperty("pullRequests")
		private List<PullRequest> pullRequests;

		/** Returns the pull requests. */
		public List<PullRequest> getPullRequests() {
			// Returns the list as read, not a copy.
			return pullRequests;
		}
	}

	/** A pull request. */
	public static class PullRequest {

		/** The id in its repository. */
		@JsonProperty("id")
		private long id;

		/** The branch whose changes are merged. */
		@JsonProperty("source")
		private String source;

		/** The branch the changes are merged into. */
		@JsonProperty("target")
		private String target;

		/** Returns the id in its repository. */
		public long getId() {
			// The JSON field "id", read as a long.
			return id;
		}

		/** Returns the branch whose changes are merged. */
		public String getSourceBranch() {
			// The JSON field "source".
			return source;
		}

		/** Returns the branch the changes are merged into. */
		public String getTargetBranch() {
			// The JSON field "target".
			return target;
		}
	}
}
