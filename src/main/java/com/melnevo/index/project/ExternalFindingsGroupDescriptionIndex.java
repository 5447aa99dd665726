package com.melnevo.index.project;

/** Index of the descriptions of external findings groups; report parsers are handed it, none reads it yet. */
public class ExternalFindingsGroupDescriptionIndex {
}
