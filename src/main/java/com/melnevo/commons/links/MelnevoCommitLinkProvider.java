package com.melnevo.commons.links;

import org.conqat.engine.index.shared.CommitDescriptor;

/** Builds links into the Melnevo UI for one project at one commit. */
public class MelnevoCommitLinkProvider {

	/** The base URL, ending in "/". */
	private final String baseUrl;

	/** The project alias. */
	private final String projectAlias;

	/** The commit. */
	private final CommitDescriptor commit;

	/** Constructor. */
	public MelnevoCommitLinkProvider(String baseUrl, String projectAlias, CommitDescriptor commit) {
		this.baseUrl = baseUrl;
		this.projectAlias = projectAlias;
		this.commit = commit;
	}

	/** Returns the link to the details of the finding at the commit. */
	public String createFindingsDetailLink(String findingId) {
		// The values are appended as they are. Branch "main" at timestamp 1000 gives
		// "&t=main:1000". The base URL must end in "/".
		return baseUrl + "findings.html#details/" + projectAlias + "/?id=" + findingId + "&t="
				+ commit.getBranchName() + ":" + commit.getTimestamp();
	}

	/** Returns the link to the details of the commit. */
	public String createCommitLink() {
		// Same "branch:timestamp" form as the finding link.
		return baseUrl + "activity.html#details/" + projectAlias + "/?t=" + commit.getBranchName() + ":"
				+ commit.getTimestamp();
	}
}
