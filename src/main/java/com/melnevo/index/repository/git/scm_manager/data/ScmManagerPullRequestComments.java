package com.melnevo.index.repository.git.scm_manager.data;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/** The comments of a pull request as the Melnevo plugin of SCM-Manager reads and writes them. */
public class ScmManagerPullRequestComments {

	/** A list of comments. */
	public static class PullRequestComments {

		/** The comments. */
		@JsonProperty("comments")
		private List<PullRequestComment> comments;

		/** Returns the comments. */
		public List<PullRequestComment> getComments() {
			return comments;
		}
	}

	/** A comment; id and author are set by the server. */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public static class PullRequestComment {

		/** The id. */
		@JsonProperty("id")
		private String id;

		/** The text (markdown). */
		@JsonProperty("comment")
		private String comment;

		/** The author. */
		@JsonProperty("author")
		private Author author;

		/** The line the comment is placed on, or null for a comment on the whole pull request. */
		@JsonProperty("location")
		private Location location;

		/** Constructor for reading. */
		private PullRequestComment() {
			// filled by Jackson
		}

		/** Constructor of a new comment on a line of the changed file. */
		PullRequestComment(String comment, String file, int newLineNumber) {
			// Id and author stay null, and NON_NULL leaves them out of the JSON, so the server
			// assigns them.
			this.comment = comment;
			// A comment built here always has a location, so it is always placed on a line.
			this.location = new Location();
			this.location.file = file;
			this.location.newLineNumber = newLineNumber;
		}

		/** Returns the id. */
		public String getId() {
			// Null for a comment built here until the server has stored it.
			return id;
		}

		/** Returns the author. */
		public Author getAuthor() {
			return author;
		}
	}

	/** The author of a comment. */
	public static class Author {

		/** The user name. */
		@JsonProperty("id")
		private String id;

		/** Returns the user name. */
		public String getId() {
			return id;
		}
	}

	/** The place of a comment: a file and a line of its new version. */
	private static class Location {

		/** The path of the file. */
		@JsonProperty("file")
		private String file;

		/** The line in the new version of the file. */
		@JsonProperty("newLineNumber")
		private int newLineNumber;
	}
}
