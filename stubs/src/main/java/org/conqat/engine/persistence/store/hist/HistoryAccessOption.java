package org.conqat.engine.persistence.store.hist;

/** Stand-in for the engine's history access option; the stand-in storage reads one revision only. */
public class HistoryAccessOption {

	/** Returns the option to read the state at the timestamp on the branch. */
	public static HistoryAccessOption readTimestamp(String branchName, long timestamp) {
		return new HistoryAccessOption();
	}
}
