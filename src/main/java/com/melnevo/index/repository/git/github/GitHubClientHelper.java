package com.melnevo.index.repository.git.github;

import java.util.function.Function;

/** Helpers for the names of repositories on Git hosts. */
public class GitHubClientHelper {

	/**
	 * Splits a repository name of the form "owner/name" into its two parts.
	 *
	 * @throws E
	 *             made by the factory from a message, if the name does not have that form
	 */
	public static <E extends Exception> String[] splitRepositoryName(String repositoryName,
			Function<String, E> exceptionFactory) throws E {
		// String.valueOf turns null into "null" so split never sees null, and limit -1 keeps
		// trailing empty parts, so "owner/" yields two parts and is rejected.
		String[] parts = String.valueOf(repositoryName).split("/", -1);
		if (repositoryName == null || parts.length != 2 || parts[0].isEmpty() || parts[1].isEmpty()) {
			throw exceptionFactory.apply("Repository name must have the form <owner>/<name>: " + repositoryName);
		}
		return parts;
	}
}
