package com.melnevo.index.report.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.conqat.engine.commons.findings.location.TextRegionLocation;
import org.conqat.engine.index.core.PathLookupIndex;
import org.conqat.engine.service.shared.data.external_analysis.ExternalAnalysisImportInfoFindings;
import org.junit.jupiter.api.Test;

import com.melnevo.example.Host;

/** Tests the parser of the RA\u00cbX warnings report. */
class RaexWarningsParserTest {

	/**
	 * The path prefix is stripped and backslashes are read as slashes; warnings are grouped per uniform path, blank
	 * lines are skipped and warnings on unknown paths are dropped. Each parse replaces the infos of the one before.
	 */
	@Test
	void groupsWarningsPerKnownUniformPath() throws Exception {
		Host host = new Host();
		host.commit("main", 1, Map.of("src/A.cs", "", "src/B.cs", "", "build/src/A.cs", ""), List.of());
		RaexWarningsParser parser = new RaexWarningsParser();
		// Only the path lookup index is needed to resolve uniform paths.
		parser.init(null, null, host.index(PathLookupIndex.class), null, null);
		// The prefix is given with slashes and still matches the backslash path, since backslashes
		// are read as slashes first.
		parser.setPathPrefix(Optional.of("C:/build"));

		// build/src/A.cs is also known, yet stripping C:/build gives src/A.cs; the blank line, the
		// "\r\n" end and the unknown other/Z.cs are skipped.
		parser.parse("C:\\build\\src\\A.cs(3): warning RX001: m1\n\nC:/build/src/B.cs(7): warning RX002: m2\r\n"
				+ "C:/build/src/A.cs(12): warning RX002: m3\nC:/build/other/Z.cs(1): warning RX001: m4\n");

		List<ExternalAnalysisImportInfoFindings> infos = parser.getInfos()
				.filterByType(ExternalAnalysisImportInfoFindings.class);
		assertEquals(List.of("src/A.cs", "src/B.cs"),
				infos.stream().map(ExternalAnalysisImportInfoFindings::getUniformPath).toList());
		List<String> findings = infos.get(0).getData().stream().map(finding -> finding.getTypeId() + "@"
				+ ((TextRegionLocation) finding.getLocation()).getRawStartLine() + ":" + finding.getMessage()).toList();
		// Both A.cs warnings land in one info, in input order.
		assertEquals(List.of("RX001@3:m1", "RX002@12:m3"), findings);

		// A single info afterwards shows the infos of the first parse were replaced.
		parser.parse("src/B.cs(1): warning RX001: m5");
		assertEquals(1, parser.getInfos().filterByType(ExternalAnalysisImportInfoFindings.class).size());
	}
}
