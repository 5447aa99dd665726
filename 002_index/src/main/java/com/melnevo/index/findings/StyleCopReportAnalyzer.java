package com.melnevo.index.findings;

import java.io.IOException;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.conqat.engine.commons.findings.location.ElementLocation;
import org.conqat.engine.commons.findings.location.TextRegionLocation;
import org.conqat.engine.core.core.ConQATException;
import org.conqat.engine.core.util.XMLReaderBase;
import org.conqat.engine.dotnet.stylecop.EStyleCopAttribute;
import org.conqat.engine.dotnet.stylecop.EStyleCopElement;
import org.conqat.engine.index.core.PathLookupIndex;
import org.conqat.engine.index.shared.IndexFinding;
import org.conqat.lib.commons.collections.ListMap;
import org.conqat.lib.commons.string.StringUtils;
import org.conqat.lib.commons.xml.IXMLElementProcessor;

/**
 * This reader processes StyleCop violation reports.
 */
public class StyleCopReportAnalyzer extends FindingReportAnalyzerBase {


	/** Logger. */
	private static final Logger LOGGER = LogManager.getLogger();

	/** Output map for findings. */
	private final ListMap<String, IndexFinding> findings = new ListMap<>();

	/** Prefix in the report for uniform path. */
	private String reportPathPrefix;

	public StyleCopReportAnalyzer(PathLookupIndex pathLookupIndex) {
		super(pathLookupIndex);
	}

	/** Load the given report. */
	public ListMap<String, IndexFinding> loadReport(String report, String reportPathPrefix) throws ConQATException {
		// The nested reader reads the prefix from this field, so it must be set before parsing.
		// The returned map is the analyzer's own field.
		this.reportPathPrefix = reportPathPrefix;
		new StyleCopFileReader(report).parse();
		return findings;
	}

	/** File reader for StyleCop reports. */
	private class StyleCopFileReader
			extends
			XMLReaderBase<EStyleCopElement, EStyleCopAttribute, ConQATException> {

		/** Constructor. */
		public StyleCopFileReader(String report) {
			super(report, EStyleCopAttribute.class);
		}

		/** Read and process violations. */
		public void parse() throws ConQATException {
			// The document has to be parsed before the descendant elements can be walked for
			// violations.
			parseAndWrapExceptions();
			createFindings();
		}

		/** Create findings */
		private void createFindings() throws ConQATException {
			processDecendantElements(new ViolationProcessor());
		}

		/** Processor for violations. */
		public class ViolationProcessor
				implements
				IXMLElementProcessor<EStyleCopElement, ConQATException> {
            /** {@inheritDoc} */
            @Override
			public EStyleCopElement getTargetElement() {
				return EStyleCopElement.Violation;
			}

            /** {@inheritDoc} */
            @Override
			public void process() throws ConQATException {
				try {
					String ruleName = getNonEmptyStringAttribute(EStyleCopAttribute.Rule);
					String ruleId = getNonEmptyStringAttribute(EStyleCopAttribute.RuleId);
					String message = getText();

					int lineNumber = getIntAttribute(EStyleCopAttribute.LineNumber);

					// Rules SA0 and SA0001 are only logged as errors and never become findings.
					if (ruleId.equalsIgnoreCase("SA0")
							|| ruleId.equalsIgnoreCase("SA0001")) {
						LOGGER.error(message);
						// create no finding
						return;
					}

					String source = getStringAttribute(EStyleCopAttribute.Source);
					// A trailing slash is added to the prefix first. With prefix "src",
					// "src/a/B.cs" becomes "a/B.cs".
					source = StringUtils
							.stripPrefix(source, StringUtils.ensureEndsWith(
									reportPathPrefix, "/"));
					Optional<String> uniformPath = pathLookupIndex
							.lookupBestPath(source);
					// Violations whose source cannot be resolved to an indexed path are silently
					// dropped.
					if (uniformPath.isPresent()) {
						addFinding(ruleName, ruleId, uniformPath.get(),
								message, lineNumber);
					}

				} catch (IOException e) {
					// Attribute and text read failures are surfaced as ConQATException, the only
					// type the processor may throw.
					throw new ConQATException(e);
				}
			}

			/**
			 * Add a finding to map
			 */
			private void addFinding(String ruleName, String ruleId,
					String uniformPath, String message, int lineNumber) {

				// A rule name "X" with id "SA1600" gives "X (SA1600)".
				String fullRuleId = ruleName + " (" + ruleId + ")";

				IndexFinding finding;
				// SA1633 is reported against the whole file, so its line number is ignored.
				if (ruleId.equalsIgnoreCase("SA1633")) {
					// rule for file header
					finding = new IndexFinding(fullRuleId, "stylecop", message,
							new ElementLocation(uniformPath, uniformPath));
				} else {
					// Offsets of -1 mean no character range. The region covers exactly the
					// reported line.
					finding = new IndexFinding(fullRuleId, "stylecop", message,
							new TextRegionLocation(uniformPath, uniformPath, -1, -1, lineNumber, lineNumber));
				}

				finding.setProperty("Rule ID", ruleId);
				finding.setProperty("Rule name", ruleName);

				findings.add(uniformPath, finding);
			}
		}

        /** {@inheritDoc} */
        @Override
		protected String getLocation() {
			return "report";
		}
	}
}
