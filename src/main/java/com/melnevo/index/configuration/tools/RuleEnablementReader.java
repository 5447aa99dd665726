package com.melnevo.index.configuration.tools;

import eu.cqse.check.framework.core.EFindingEnablement;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.conqat.lib.commons.assertion.CCSMAssert;
import org.conqat.lib.commons.resources.Resource;
import org.conqat.lib.commons.string.StringUtils;

/** Reads the "tool.tsv" files into a structured form. */
public class RuleEnablementReader {

	/** The header line every TSV file must start with. */
	private static final String EXPECTED_TSV_HEADER = "ID in Tool\tReadable Name\tCategory\tGroup\tEnablement";

	/** Reads a tool TSV file from the given resource and returns the configured rules. */
	public static Map<String, RuleEnablementItem> readCheckEnablement(Resource resource,
			boolean includeChecksWithUnknownEnablement) {
		Map<String, RuleEnablementItem> configuredChecks = new HashMap<>();

		String mappingsFileContent = resource.getContent();

		Map<String, EFindingEnablement> knownEnablements = Arrays.stream(EFindingEnablement.values())
				.collect(Collectors.toMap(Enum::name, x -> x));

		String[] lines = StringUtils.splitLines(mappingsFileContent);

		// The first line must match the header exactly, including tabs; an empty file or one with
		// a different header fails here.
		CCSMAssert.isTrue(lines[0].equals(EXPECTED_TSV_HEADER), "TSV file header is not as expected");

		// Whitespace-only lines are skipped. Every other line needs at least five tab-separated
		// fields, or the array access throws.
		for (int i = 1; i < lines.length; i++) {
			String line = lines[i];
			if (line.trim().isEmpty()) {
				continue;
			}

			// split drops trailing empty strings, so a row whose enablement column is empty has
			// too few parts.
			String[] parts = line.split("\t");

			String checkId = parts[0].trim();
			String readableName = parts[1].trim();
			String category = parts[2].trim();
			String group = parts[3].trim();
			// Enablement matches only exact enum names; anything else gives null.
			EFindingEnablement enablement = knownEnablements.get(parts[4].trim());

			if (enablement != null || includeChecksWithUnknownEnablement) {
				// For a duplicate check id, the later row replaces the earlier one.
				configuredChecks.put(checkId,
						new RuleEnablementItem(checkId, readableName, category, group, enablement));
			}
		}

		return configuredChecks;
	}

	/** A rule with all its metadata from the TSV file. */
	public static class RuleEnablementItem {

		/** ID of the rule inside the tool */
		public final String checkId;

		/** Pretty readable name of the rule */
		public final String readableCheckName;

		/** Category inside the tool */
		public final String category;

		/** Group inside the tool */
		public final String group;

		/** Default enablement to be set when applied to a project */
		public final EFindingEnablement defaultEnablement;

		/**
		 * Private, so items are created only by readCheckEnablement.
		 */
		private RuleEnablementItem(String checkId, String readableCheckName, String category, String group,
				EFindingEnablement defaultEnablement) {
			this.checkId = checkId;
			this.readableCheckName = readableCheckName;
			this.category = category;
			this.group = group;
			this.defaultEnablement = defaultEnablement;
		}

	}
}
