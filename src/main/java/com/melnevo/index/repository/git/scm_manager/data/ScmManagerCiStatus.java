package com.melnevo.index.repository.git.scm_manager.data;

import com.fasterxml.jackson.annotation.JsonProperty;

/** The CI status of a pull request as the CI plugin of SCM-Manager takes it. */
public class ScmManagerCiStatus {

	/** A CI status: the analysis that reports it (type and name), its result and a link to its details. */
	public static class CiStatus {

		/** The kind of analysis. */
		@JsonProperty("type")
		private final String type;

		/** The name of the analysis. */
		@JsonProperty("name")
		private final String name;

		/** The name shown to users. */
		@JsonProperty("displayName")
		private final String displayName;

		/** The result: SUCCESS or FAILURE. */
		@JsonProperty("status")
		private final String status;

		/** The link to the details. */
		@JsonProperty("url")
		private final String url;

		/** Constructor. */
		CiStatus(String type, String name, String displayName, String status, String url) {
			// Package-private, so instances come from this package. All five values are written to
			// JSON through the field annotations, although only type and name have getters.
			this.type = type;
			this.name = name;
			this.displayName = displayName;
			this.status = status;
			this.url = url;
		}

		/** Returns the kind of analysis. */
		public String getType() {
			return type;
		}

		/** Returns the name of the analysis. */
		public String getName() {
			return name;
		}
	}
}
