package org.conqat.engine.index.dependencies.abap;

/** Stand-in for the engine's step that fills the third-party ABAP paths (named only). */
public class AbapThirdPartyPathsSynchronizer {
}
