package com.melnevo.index.repository.git;

import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;

/** Lists the branches of a remote Git repository. */
public class GitBranchRetriever {

	/** Returns the names of the branches of the repository at the URL, sorted. */
	public static Set<String> getGitBranches(String url, String username, String password) throws GitAPIException {
		Set<String> branches = new TreeSet<>();
		// setHeads(true) lists only refs/heads, so tags and other refs are left out.
		for (Ref ref : Git.lsRemoteRepository().setRemote(url).setHeads(true)
				.setCredentialsProvider(new UsernamePasswordCredentialsProvider(username, password)).call()) {
			// This turns refs/heads/main into main. The TreeSet sorts the names and drops
			// duplicates.
			branches.add(Repository.shortenRefName(ref.getName()));
		}
		return branches;
	}
}
