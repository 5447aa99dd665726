package org.conqat.engine.index.accounts;

import org.conqat.engine.persistence.index.Index;
import org.conqat.engine.persistence.index.SerializationBasedValueIndexBase;
import org.conqat.engine.persistence.store.IStore;
import org.conqat.engine.persistence.store.StorageException;

/** Stand-in for the engine's global index of account credentials by account identifier. */
@Index(name = "external-credentials")
public class ExternalCredentialsIndex extends SerializationBasedValueIndexBase<ExternalCredentials> {

	/** Constructor. */
	public ExternalCredentialsIndex(IStore store) {
		super(store);
	}

	/** Returns the credentials of the account, or null. */
	public ExternalCredentials getExternalCredentials(String accountIdentifier) throws StorageException {
		return getValue(accountIdentifier);
	}
}
