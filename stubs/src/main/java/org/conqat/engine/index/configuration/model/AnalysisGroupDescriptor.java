package org.conqat.engine.index.configuration.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the engine's analysis group: a named group of findings and the options that tune them. */
public class AnalysisGroupDescriptor {

	/** The name of the group. */
	private final String name;

	/** The findings of the group. */
	private final List<FindingDescriptor> findings = new ArrayList<>();

	/** The options of the group. */
	private final List<ConfigOptionDescriptorBase> options = new ArrayList<>();

	/** Constructor. */
	public AnalysisGroupDescriptor(String name) {
		this.name = name;
	}

	/** Constructor with the group's findings and options. */
	public AnalysisGroupDescriptor(String name, Object... findingsAndOptions) {
		this(name);
		for (Object element : findingsAndOptions) {
			if (element instanceof FindingDescriptor) {
				add((FindingDescriptor) element);
			} else {
				add((ConfigOptionDescriptorBase) element);
			}
		}
	}

	/** Returns the name. */
	public String getName() {
		return name;
	}

	/** Adds a finding. */
	public void add(FindingDescriptor finding) {
		findings.add(finding);
	}

	/** Adds an option. */
	public void add(ConfigOptionDescriptorBase option) {
		options.add(option);
	}

	/** Returns the findings. */
	public List<FindingDescriptor> getFindings() {
		return findings;
	}

	/** Returns the options. */
	public List<ConfigOptionDescriptorBase> getOptions() {
		return options;
	}
}
