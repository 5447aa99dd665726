package eu.cqse.clang;

/** Stand-in for the native clang binding's diagnostic: check name, message, virtual path and character offset. */
public class ClangTidyError {

	/** The name of the check. */
	private final String checkName;

	/** The message. */
	private final String message;

	/** The virtual path of the file. */
	private final String path;

	/** The character offset in the file's text. */
	private final int offset;

	/** Constructor. */
	ClangTidyError(String checkName, String message, String path, int offset) {
		this.checkName = checkName;
		this.message = message;
		this.path = path;
		this.offset = offset;
	}

	/** Returns the name of the check. */
	public String getCheckName() {
		return checkName;
	}

	/** Returns the message. */
	public String getMessage() {
		return message;
	}

	/** Returns the virtual path of the file. */
	public String getPath() {
		return path;
	}

	/** Returns the character offset in the file's text. */
	public int getOffset() {
		return offset;
	}
}
