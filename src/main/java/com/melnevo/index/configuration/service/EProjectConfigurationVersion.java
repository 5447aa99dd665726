package com.melnevo.index.configuration.service;

/** The versions of the XML form of a project configuration. */
public enum EProjectConfigurationVersion {

	/** The first version. */
	V1;

	/** The version that is read and written now. */
	public static final EProjectConfigurationVersion CURRENT_VERSION = V1;
}
