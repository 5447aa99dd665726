package org.conqat.engine.index.accounts;

import java.io.Serializable;

/** Stand-in for the engine's stored credentials of an account: the server's URI, the user name and the password. */
public class ExternalCredentials implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The URI of the server. */
	public String uri;

	/** The user name. */
	public String username;

	/** The password. */
	public String password;

	/** Constructor. */
	public ExternalCredentials(String uri, String username, String password) {
		this.uri = uri;
		this.username = username;
		this.password = password;
	}
}
