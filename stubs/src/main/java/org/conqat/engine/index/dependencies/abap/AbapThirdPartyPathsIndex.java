package org.conqat.engine.index.dependencies.abap;

/** Stand-in for the engine's index of the paths of third-party ABAP code (named only). */
public class AbapThirdPartyPathsIndex {
}
