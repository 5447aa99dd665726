/*
 * Checks that StyleCopReportAnalyzer turns the Violation elements of a StyleCop XML report into
 * findings keyed by uniform path. load commits the given paths with a stub C# body so the
 * PathLookupIndex knows which paths exist, then passes the report and a path prefix to loadReport.
 * The second test traces the filtering: the skipped internal rules, the file-level header rule,
 * prefix stripping and dropping of unknown paths.
 */
package com.melnevo.index.findings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.conqat.engine.commons.findings.location.TextRegionLocation;
import org.conqat.engine.index.core.PathLookupIndex;
import org.conqat.engine.index.shared.IndexFinding;
import org.conqat.lib.commons.collections.ListMap;
import org.junit.jupiter.api.Test;

import com.melnevo.example.Host;

/** Tests the StyleCop report import through the host. */
class StyleCopReportAnalyzerTest {

	/** Builds a violation element. */
	private static String violation(String rule, String ruleId, int line, String source, String text) {
		// Attribute values are concatenated without escaping, so test inputs must avoid quotes and
		// angle brackets.
		return "<Violation Rule=\"" + rule + "\" RuleId=\"" + ruleId + "\" LineNumber=\"" + line + "\" Source=\""
				+ source + "\">" + text + "</Violation>";
	}

	/** Commits the paths and loads the report. */
	private static ListMap<String, IndexFinding> load(String report, String prefix, String... paths) throws Exception {
		Host host = new Host();
		// A LinkedHashMap keeps the commit order of the paths; every file gets the same
		// placeholder content.
		Map<String, String> files = new java.util.LinkedHashMap<>();
		for (String path : paths) {
			files.put(path, "class A {}");
		}
		host.commit("main", 1, files, List.of());
		// The analyzer resolves report paths against the path lookup index of the commit made just
		// above.
		return new StyleCopReportAnalyzer(host.index(PathLookupIndex.class)).loadReport(report, prefix);
	}

	/** A report's violation becomes a finding with the rule as type, its line and the rule properties. */
	@Test
	void importsReport() throws Exception {
		// The violation sits inside a File element, which shows that violations are found below
		// the root at any depth.
		ListMap<String, IndexFinding> findings = load("<Root><File>"
				+ violation("ElementsMustBeDocumented", "SA1600", 12, "/build/src/A.cs", "Document it.")
				+ "</File></Root>", "/build", "src/A.cs");

		IndexFinding finding = findings.getCollection("src/A.cs").get(0);
		assertEquals("ElementsMustBeDocumented (SA1600)", finding.getTypeId());
		assertEquals("Document it.", finding.getMessage());
		assertEquals(12, ((TextRegionLocation) finding.getLocation()).getRawStartLine());
		assertEquals("SA1600", finding.getProperties().get("Rule ID"));
		assertEquals("ElementsMustBeDocumented", finding.getProperties().get("Rule name"));
	}

	/** SA0/SA0001 are skipped, SA1633 covers the whole file, the prefix is stripped and unknown paths dropped. */
	@Test
	void appliesViolationRules() throws Exception {
		// Trace: stripping the prefix /build/project from /build/project/src/A.cs gives src/A.cs;
		// sa0001 (lower case) and SA0 are skipped, SA1633 is kept, and gen/B.cs was never
		// committed, so it is dropped.
		ListMap<String, IndexFinding> findings = load("<Root>"
				+ violation("ParseError", "sa0001", 1, "/build/project/src/A.cs", "parse error")
				+ violation("Internal", "SA0", 1, "/build/project/src/A.cs", "internal")
				+ violation("FileMustHaveHeader", "SA1633", 5, "/build/project/src/A.cs", "header")
				+ violation("Other", "SA1101", 3, "/build/project/gen/B.cs", "unknown") + "</Root>",
				"/build/project", "src/A.cs", "project/src/A.cs");

		assertEquals(List.of("src/A.cs"), List.copyOf(findings.getKeys()));
		assertEquals(1, findings.getCollection("src/A.cs").size());
		IndexFinding header = findings.getCollection("src/A.cs").get(0);
		assertEquals("FileMustHaveHeader (SA1633)", header.getTypeId());
		// The SA1633 finding covers the whole file, so the line number 5 in the report is not used
		// as a text region.
		assertFalse(header.getLocation() instanceof TextRegionLocation);
		assertEquals("src/A.cs", header.getLocation().getUniformPath());
		assertNull(findings.getCollection("gen/B.cs"));
		// project/src/A.cs was committed but gets no finding, because findings go to the path left
		// after the prefix is stripped.
		assertNull(findings.getCollection("project/src/A.cs"));
	}
}
