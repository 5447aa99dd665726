package org.conqat.engine.persistence.store.hist;

/** Stand-in for the engine's history access option; the stand-in storage reads one revision only. */
public class HistoryAccessOption {
}
