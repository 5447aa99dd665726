package com.melnevo.core.options;

import org.conqat.engine.index.option.ServerOptionIndex;
import org.conqat.engine.persistence.index.schema.SchemaAwareStorageSystem;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.lib.commons.string.StringUtils;

/** The server option that holds the URL under which this Melnevo instance is reached. */
public class BaseUrlOption {

	/** The name of the option. */
	public static final String NAME = "base.url";

	/** Returns the base URL, ending in "/", or null if it is not set. */
	public static String getBaseUrl(ServerOptionIndex serverOptionIndex) throws StorageException {
		String baseUrl = serverOptionIndex.getValue(NAME);
		// Null and empty both count as unset, so callers only need to test for null.
		if (StringUtils.isEmpty(baseUrl)) {
			return null;
		}
		// A stored "melnevo" becomes "melnevo/". A value already ending in "/" is returned
		// unchanged.
		return StringUtils.ensureEndsWith(baseUrl, "/");
	}

	/** Returns the base URL from the server options of the global storage system, or null if it is not set. */
	public static String getBaseUrl(SchemaAwareStorageSystem globalStorageSystem) throws StorageException {
		return getBaseUrl(globalStorageSystem.openIndex(ServerOptionIndex.class, null));
	}
}
