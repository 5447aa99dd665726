package com.melnevo.index.repository.git.scm_manager.data;

import java.util.List;
import java.util.Optional;

import com.fasterxml.jackson.annotation.JsonProperty;

/** A repository as the SCM-Manager REST API describes it; only its links are read. */
public class ScmManagerRepository {

	/** The links of the repository. */
	@JsonProperty("_links")
	private Links links;

	/** Returns the URL to clone the repository over HTTP, if the server offers one. */
	public Optional<String> getCloneUrl() {
		// A response without links or protocol links yields no URL instead of failing.
		if (links == null || links.protocol == null) {
			return Optional.empty();
		}
		// Only a link named exactly "http" counts. If several match, the first one wins.
		return links.protocol.stream().filter(link -> "http".equals(link.name)).map(link -> link.href).findFirst();
	}

	/** The links of a repository. */
	private static class Links {

		/** The URLs under which the repository is reached, one per protocol. */
		@JsonProperty("protocol")
		private List<Link> protocol;
	}

	/** A named link. */
	private static class Link {

		/** The name (for protocol links: the protocol). */
		@JsonProperty("name")
		private String name;

		/** The URL. */
		@JsonProperty("href")
		private String href;
	}
}
