package com.melnevo.index.repository.git.scm_manager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.conqat.engine.core.core.AConQATFieldParameter;
import org.conqat.engine.core.core.IConQATParameterObject;
import org.conqat.engine.index.repository.IRepositoryConnection;
import org.conqat.engine.index.shared.RepositoryException;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.diff.DiffFormatter;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.util.FileUtils;
import org.eclipse.jgit.util.io.DisabledOutputStream;

/** Connects the repository steps to the Git repository of an SCM-Manager server through its clone URL. */
public class ScmManagerRepositoryConnector implements IConQATParameterObject {

	/** The clone URL of the repository. */
	@AConQATFieldParameter(parameter = "repository", attribute = "url")
	public String url;

	/** The user name on the server. */
	@AConQATFieldParameter(parameter = "repository", attribute = "username")
	public String username;

	/** The password or access token on the server. */
	@AConQATFieldParameter(parameter = "repository", attribute = "password")
	public String password;

	/** Clones the repository into a temporary folder and returns a connection to the clone. */
	public IRepositoryConnection createConnection() throws RepositoryException {
		// Each call clones into a fresh temporary folder. Only closing the returned connection
		// deletes it.
		try {
			File directory = Files.createTempDirectory("melnevo-scm-manager").toFile();
			// The clone is bare and has no working tree, so checkout writes files straight from
			// the object database. The credentials are used for every request of the clone.
			Git git = Git.cloneRepository().setURI(url).setBare(true).setDirectory(directory)
					.setCredentialsProvider(new UsernamePasswordCredentialsProvider(username, password)).call();
			// The connection takes over both the repository and the folder and releases them in
			// close.
			return new GitConnection(git.getRepository(), directory);
		} catch (IOException | GitAPIException e) {
			throw new RepositoryException("Could not clone " + url + ": " + e.getMessage(), e);
		}
	}

	/** A connection to a local clone of a Git repository; closing it deletes the clone. */
	private static class GitConnection implements IRepositoryConnection {

		/** The clone. */
		private final Repository repository;

		/** The folder of the clone. */
		private final File directory;

		/** Constructor. */
		private GitConnection(Repository repository, File directory) {
			this.repository = repository;
			this.directory = directory;
		}

		/**
		 * Lists every commit reachable from HEAD, oldest first.
		 */
		@Override
		public List<String> getRevisions() throws RepositoryException {
			List<String> revisions = new ArrayList<>();
			// A Git wrapped around an existing repository does not close that repository on close,
			// so the connection stays usable.
			try (Git git = new Git(repository)) {
				for (RevCommit commit : git.log().call()) {
					revisions.add(commit.getName());
				}
			} catch (GitAPIException e) {
				throw new RepositoryException("Could not read the history: " + e.getMessage(), e);
			}
			// The log yields newest first. For the chain A, then B, then C, this returns [A, B,
			// C].
			Collections.reverse(revisions);
			return revisions;
		}

		@Override
		public List<String> getChangedPaths(String revision) throws RepositoryException {
			List<String> paths = new ArrayList<>();
			try (RevWalk revWalk = new RevWalk(repository);
					DiffFormatter formatter = new DiffFormatter(DisabledOutputStream.INSTANCE)) {
				RevCommit commit = revWalk.parseCommit(repository.resolve(revision));
				formatter.setRepository(repository);
				// Only the first parent is compared, so a merge commit lists the paths changed
				// relative to its first parent. A root commit is compared with the empty tree,
				// which reports every file as added.
				RevCommit parent = commit.getParentCount() == 0 ? null : revWalk.parseCommit(commit.getParent(0));
				for (DiffEntry entry : formatter.scan(parent == null ? null : parent.getTree(), commit.getTree())) {
					// A deleted file has no new path, so it is reported under its old path.
					paths.add(entry.getChangeType() == DiffEntry.ChangeType.DELETE ? entry.getOldPath()
							: entry.getNewPath());
				}
			} catch (IOException e) {
				throw new RepositoryException("Could not read revision " + revision + ": " + e.getMessage(), e);
			}
			return paths;
		}

		/**
		 * Writes every file of the revision's tree into the folder. Existing files are
		 * overwritten, and files not in the revision stay untouched.
		 */
		@Override
		public void checkout(String revision, File directory) throws RepositoryException {
			try (RevWalk revWalk = new RevWalk(repository); TreeWalk treeWalk = new TreeWalk(repository)) {
				treeWalk.addTree(revWalk.parseCommit(repository.resolve(revision)).getTree());
				// Recursive walking yields only file entries, so folders are never visited as
				// entries.
				treeWalk.setRecursive(true);
				while (treeWalk.next()) {
					File file = new File(directory, treeWalk.getPathString());
					// Nested paths need their parent folders to exist before the write.
					file.getParentFile().mkdirs();
					Files.write(file.toPath(), repository.open(treeWalk.getObjectId(0)).getBytes());
				}
			} catch (IOException e) {
				throw new RepositoryException("Could not check out revision " + revision + ": " + e.getMessage(), e);
			}
		}

		@Override
		public void close() throws RepositoryException {
			// Closed before deletion so the repository releases its files first.
			repository.close();
			try {
				// jgit may still run an automatic gc in the clone after the fetch; a leftover folder is no error
				FileUtils.delete(directory, FileUtils.RECURSIVE | FileUtils.RETRY | FileUtils.IGNORE_ERRORS);
			} catch (IOException e) {
				throw new RepositoryException("Could not delete the clone " + directory + ": " + e.getMessage(), e);
			}
		}
	}
}
