package eu.cqse.clang;

/** Stand-in for the native clang binding's in-memory file: a virtual path and its content. */
public class ClangTidyFile {

	/** The virtual path. */
	final String path;

	/** The content. */
	final String content;

	/** Constructor. */
	public ClangTidyFile(String path, String content) {
		this.path = path;
		this.content = content;
	}
}
