package org.conqat.engine.index.resource;

/** Stand-in for the engine's index of binary elements; the program only names it. */
public class BinaryElementIndex {
}
