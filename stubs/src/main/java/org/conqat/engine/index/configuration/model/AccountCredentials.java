package org.conqat.engine.index.configuration.model;

import java.io.Serializable;

/** Stand-in for the engine's reference from a connector to an account: the identifier of its stored credentials. */
public class AccountCredentials implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The account identifier. */
	private final String accountIdentifier;

	/** Constructor. */
	public AccountCredentials(String accountIdentifier) {
		this.accountIdentifier = accountIdentifier;
	}

	/** Returns the account identifier. */
	public String getAccountIdentifier() {
		return accountIdentifier;
	}
}
