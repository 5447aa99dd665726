package eu.cqse.clang;

/** Stand-in for the native clang binding's diagnostic: check name, message, virtual path and byte offset. */
public class ClangTidyError {

	/** The name of the check. */
	private final String checkName;

	/** The message. */
	private final String message;

	/** The virtual path of the file. */
	private final String path;

	/** The byte offset in the file. */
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

	/** Returns the byte offset in the file. */
	public int getOffset() {
		return offset;
	}
}
