package com.melnevo.index.findings;

import java.io.IOException;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.conqat.engine.commons.findings.location.ElementLocation;
import org.conqat.engine.commons.findings.location.TextRegionLocation;
import org.conqat.engine.commons.util.XMLReaderBase;
import org.conqat.engine.core.core.ConQATException;
import org.conqat.engine.dotnet.stylecop.EStyleCopAttribute;
import org.conqat.engine.dotnet.stylecop.EStyleCopElement;
import org.conqat.engine.index.core.PathLookupIndex;
import org.conqat.engine.index.shared.IndexFinding;
import org.conqat.lib.commons.collections.ListMap;
import org.conqat.lib.commons.string.StringUtils;
import org.conqat.lib.commons.xml.IXMLElementProcessor;

/** Loads StyleCop warnings as {@link IndexFinding}s from an XML report. */
public class StyleCopReportAnalyzer extends FindingReportAnalyzerBase {

    private static final Logger LOGGER = LogManager.getLogger();
    private final ListMap<String, IndexFinding> findings = new ListMap<>();
    private String reportPathPrefix;

    public StyleCopReportAnalyzer(PathLookupIndex pathLookupIndex) {
        super(pathLookupIndex);
    }

    /**
     * Loads StyleCop warnings as {@link IndexFinding}s from the given XML
     * report.
     *
     * @param reportPathPrefix
     *            Sets a prefix that is stripped from all file paths in the
     *            report before they are looked up as uniform paths. For
     *            example, if the report contains the file system path {@code
     *            /build/project/src/A.cs} and the {@code reportPathPrefix}
     *            is set to {@code /build/project}, the finding's path is
     *            looked up for {@code src/A.cs}.
     * @return a map of findings grouped by their path
     */
    @Override
    public ListMap<String, IndexFinding> loadReport(String report, String reportPathPrefix)
            throws ConQATException {
        // The prefix is kept in a field because the violation processor reads it while parsing;
        // each call overwrites it, so concurrent loads on one instance would interfere.
        this.reportPathPrefix = reportPathPrefix;
        new StyleCopFileReader(report).parse();
        // Findings accumulate in the same map across calls, so a second load on this instance
        // returns the earlier findings as well.
        return findings;
    }

    private class StyleCopFileReader
            extends XMLReaderBase<EStyleCopElement, EStyleCopAttribute, ConQATException> {

        public StyleCopFileReader(String report) {
            super(report, EStyleCopAttribute.class);
        }

        @Override
        protected String getLocation() {
            return "report";
        }

        /** Parse and wrap exceptions. */
        public void parse() throws ConQATException {
            // Parsing must finish before the descendant walk, because createFindings reads the
            // parsed document.
            parseAndWrapExceptions();
            createFindings();
        }

        /** Creates findings from XML report */
        private void createFindings() throws ConQATException {
            processDecendantElements(new ViolationProcessor());
        }

        public class ViolationProcessor implements IXMLElementProcessor<EStyleCopElement, ConQATException> {
            @Override
            public EStyleCopElement getTargetElement() {
                return EStyleCopElement.Violation;
            }

            @Override
            public void process() throws ConQATException {
                try {
                    String ruleName = getNonEmptyStringAttribute(EStyleCopAttribute.Rule);
                    String ruleId = getNonEmptyStringAttribute(EStyleCopAttribute.RuleId);
                    String message = getText();
                    int lineNumber = getIntAttribute(EStyleCopAttribute.LineNumber);

                    // SA0 and SA0001 are compared case-insensitively and never become findings;
                    // their text goes only to the error log.
                    if (ruleId.equalsIgnoreCase("SA0") || ruleId.equalsIgnoreCase("SA0001")) {
                        // messages of the rules SA0 and SA0001
                        // are logged and not added as findings
                        LOGGER.error(message);
                        return;
                    }

                    String source = getStringAttribute(EStyleCopAttribute.Source);
                    // A trailing slash is forced so that stripping leaves a relative path; with
                    // prefix "/build/project", "/build/project/src/A.cs" becomes "src/A.cs" rather
                    // than "/src/A.cs".
                    String pathPrefix = StringUtils.ensureEndsWith(reportPathPrefix, "/");
                    source = StringUtils.stripPrefix(source, pathPrefix);

                    // Violations whose path resolves to no known uniform path are dropped
                    // silently.
                    Optional<String> uniformPath = pathLookupIndex.lookupBestPath(source);

                    if (uniformPath.isPresent()) {
                        addFinding(ruleName, ruleId, uniformPath.get(), message, lineNumber);
                    }
                } catch (IOException e) {
                    throw new ConQATException(e);
                }
            }

            /** Adds finding */
            private void addFinding(String ruleName, String ruleId, String uniformPath, String message,
                    int lineNumber) {
                // For example rule "FileMustHaveHeader" with id "SA1633" gives "FileMustHaveHeader
                // (SA1633)".
                String fullRuleId = ruleName + " (" + ruleId + ")";
                IndexFinding finding;

                // SA1633 is anchored to the whole file, so its reported line number is ignored.
                if (ruleId.equalsIgnoreCase("SA1633")) {
                    // For SA1633 we create an ElementLocation for the whole
                    // file instead of a line-based location
                    finding = new IndexFinding(fullRuleId, "stylecop", message,
                            new ElementLocation(uniformPath, uniformPath));
                } else {
                    // The offsets are -1 and start and end line are the same, so the region covers
                    // exactly the reported line.
                    finding = new IndexFinding(fullRuleId, "stylecop", message,
                            new TextRegionLocation(uniformPath, uniformPath, -1, -1, lineNumber, lineNumber));
                }

                finding.setProperty("Rule ID", ruleId);
                finding.setProperty("Rule name", ruleName);
                findings.add(uniformPath, finding);
            }
        }
    }
}
