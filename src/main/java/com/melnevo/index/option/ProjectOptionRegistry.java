package com.melnevo.index.option;

import org.conqat.engine.persistence.store.StorageException;

/** Gives access to the values of project options. */
public class ProjectOptionRegistry {

	/** The single instance. */
	private static final ProjectOptionRegistry INSTANCE = new ProjectOptionRegistry();

	/** Returns the single instance. */
	public static ProjectOptionRegistry getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns the value of the option of the project as stored in the project's option index, or the default value
	 * if the option is not set.
	 *
	 * @param projectId
	 *            the project whose option is read; its options are those of the given index.
	 * @throws StorageException
	 *             if the stored value can't be read or is not of the option's class.
	 */
	public Object getOption(String projectId, String optionName, Object defaultValue, Class<?> optionClass,
			ProjectOptionIndex optionIndex) throws StorageException {
		// A null from the index counts as an unset option. The default value is then returned
		// without a check against optionClass.
		Object value = optionIndex.getValue(optionName);
		if (value == null) {
			return defaultValue;
		}
		// isInstance also accepts subclasses of optionClass. A stored value of another class fails
		// the read instead of falling back to the default.
		if (!optionClass.isInstance(value)) {
			// projectId only appears in this message; the index passed in decides which options
			// are read.
			throw new StorageException("Option " + optionName + " of project " + projectId + " is not a "
					+ optionClass.getSimpleName());
		}
		return value;
	}
}
