package com.melnevo.index.repository.git;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.conqat.engine.index.accounts.ExternalCredentials;
import org.conqat.engine.index.configuration.instance.ConnectorConfiguration;
import org.conqat.engine.index.option.ServerOptionIndex;
import org.conqat.engine.index.shared.RepositoryException;
import org.conqat.engine.persistence.store.StorageException;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.util.FileUtils;

/** Reads what the preview of a Git connector shows. */
public class GitPreviewUtils {

	/**
	 * Returns the paths of the files on the default branch of the Git repository at the location. The repository is
	 * cloned into a temporary folder that is deleted afterwards. The connector configuration, the project and the
	 * server options are not needed for that.
	 *
	 * @throws RepositoryException
	 *             if the repository has no commit yet
	 */
	public static Collection<String> retrieveFilesFromGit(URI location, ConnectorConfiguration connectorConfiguration,
			String projectId, ServerOptionIndex serverOptionIndex, ExternalCredentials credentials)
			throws RepositoryException, StorageException, IOException, GitAPIException {
		// A fresh folder per call keeps concurrent previews from sharing a clone.
		File directory = Files.createTempDirectory("melnevo-preview").toFile();
		// The clone is bare, so nothing is checked out and the file list is read from the commit's
		// tree alone.
		try (Git git = Git.cloneRepository().setURI(location.toString()).setBare(true).setDirectory(directory)
				.setCredentialsProvider(new UsernamePasswordCredentialsProvider(credentials.username,
						credentials.password))
				.call()) {
			// In a fresh clone, HEAD is the remote's default branch. null means the repository has
			// no commit.
			ObjectId head = git.getRepository().resolve(Constants.HEAD);
			if (head == null) {
				throw new RepositoryException("The repository has no commit: " + location, null);
			}
			List<String> files = new ArrayList<>();
			try (RevWalk revWalk = new RevWalk(git.getRepository());
					TreeWalk treeWalk = new TreeWalk(git.getRepository())) {
				treeWalk.addTree(revWalk.parseCommit(head).getTree());
				// Recursive walking lists files with full paths, such as dir/a.txt, and never
				// lists the directories themselves.
				treeWalk.setRecursive(true);
				while (treeWalk.next()) {
					files.add(treeWalk.getPathString());
				}
			}
			return files;
		} finally {
			// jgit may still run an automatic gc in the clone after the fetch; a leftover folder is no error
			FileUtils.delete(directory, FileUtils.RECURSIVE | FileUtils.RETRY | FileUtils.IGNORE_ERRORS);
		}
	}
}
