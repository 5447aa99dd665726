package com.melnevo.index.repository.git.scm_manager.data;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonProperty;

/** The parsed diff of a pull request as SCM-Manager reports it: files, their hunks and the changed lines. */
public class ScmManagerDiff {

	/** A parsed diff. */
	public static class Diff {

		/** The changed files. */
		@JsonProperty("files")
		private List<File> files;

		/** Whether the diff adds the line (1-based, in the new version) to the file. */
		boolean isAddedLine(String path, int line) {
			return files.stream().filter(file -> path.equals(file.newPath)).flatMap(file -> file.hunks.stream())
					.flatMap(hunk -> hunk.changes.stream())
					.anyMatch(change -> "insert".equals(change.type) && change.lineNumber == line);
		}
	}

	/** A changed file. */
	private static class File {

		/** The path in the new version. */
		@JsonProperty("newPath")
		private String newPath;

		/** The hunks. */
		@JsonProperty("hunks")
		private List<Hunk> hunks;
	}

	/** A hunk of changed lines. */
	private static class Hunk {

		/** The changed lines. */
		@JsonProperty("changes")
		private List<Change> changes;
	}

	/** A changed line. */
	private static class Change {

		/** "insert" for an added line, "delete" for a removed one. */
		@JsonProperty("type")
		private String type;

		/** The line in the new version (insert) or old version (delete). */
		@JsonProperty("lineNumber")
		private int lineNumber;
	}
}
