package com.melnevo.index.findings.abaplint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.conqat.engine.commons.findings.location.TextRegionLocation;
import org.conqat.engine.index.shared.IndexFinding;
import org.conqat.lib.commons.collections.ListMap;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.melnevo.example.Host;

/** Tests the ABAPLint step with the real abaplint through the host. */
class ABAPLintFindingsSynchronizerTest {

	/** A program with a lower-case keyword (line 3) and an unused variable (line 2). */
	private static final String PROGRAM = "REPORT zfoo.\nDATA lv_unused TYPE i.\ndata lv_text TYPE string.\n"
			+ "lv_text = 'x'.\nWRITE lv_text.\n";

	/** The abapGit metadata of the program. */
	private static final String PROGRAM_XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?><abapGit version=\"v1.0.0\">"
			+ "<asx:abap xmlns:asx=\"http://www.sap.com/abapxml\" version=\"1.0\"><asx:values><PROGDIR>"
			+ "<NAME>ZFOO</NAME><SUBC>1</SUBC></PROGDIR></asx:values></asx:abap></abapGit>";

	/** Commits the files, runs the step with the parameters and returns what it synchronized. */
	private static ListMap<String, IndexFinding> run(Map<String, String> files, Map<String, List<String>> parameters)
			throws Exception {
		Host host = new Host();
		host.commit("main", 1, files, List.of());
		// "abaplint-internal" is the finding group the step synchronizes into.
		return host.run(ABAPLintFindingsSynchronizer.class, parameters).getFindings("abaplint-internal");
	}

	/** Returns the finding types on the path. */
	private static Set<String> types(ListMap<String, IndexFinding> findings, String path) {
		Set<String> types = new TreeSet<>();
		findings.getCollection(path).forEach(finding -> types.add(finding.getTypeId()));
		return types;
	}

	/** Returns the names of the step's temporary folders. */
	private static Set<String> tempFolders() {
		Set<String> names = new TreeSet<>();
		for (String name : new File(System.getProperty("java.io.tmpdir")).list()) {
			if (name.startsWith("abaplintexecutor")) {
				names.add(name);
			}
		}
		return names;
	}

	/**
	 * The committed files are linted with the shipped configuration; the findings land on the committed path and
	 * lines, escaped quotes become backticks, and the temporary folder is removed.
	 */
	@Test
	void synchronizesFindingsOfCommittedFiles() throws Exception {
		// The snapshot is taken before the run. Equal sets afterwards show the step removed its
		// temporary folder.
		Set<String> foldersBefore = tempFolders();
		ListMap<String, IndexFinding> findings = run(
				Map.of("src/zfoo.prog.abap", PROGRAM, "src/zfoo.prog.xml", PROGRAM_XML), Map.of());

		assertEquals(Set.of("src/zfoo.prog.abap"), findings.getKeys());
		assertEquals(Set.of("keyword_case", "unused_variables"), types(findings, "src/zfoo.prog.abap"));
		IndexFinding keywordCase = findings.getCollection("src/zfoo.prog.abap").stream()
				.filter(finding -> finding.getTypeId().equals("keyword_case")).findFirst().get();
		// The quotes around the keyword come out as backticks.
		assertEquals("Keyword should be upper case: `data`", keywordCase.getMessage());
		TextRegionLocation location = (TextRegionLocation) keywordCase.getLocation();
		assertEquals(3, location.getRawStartLine());
		assertEquals("data", PROGRAM.substring(location.getRawStartOffset(), location.getRawEndOffset() + 1));
		assertEquals(foldersBefore, tempFolders());
	}

	/** The configuration comes from the parameter, else from the commit, else from the shipped resource. */
	@Test
	void takesConfigurationFromParameterElseFromCommit(@TempDir Path tempDir) throws Exception {
		// This configuration enables only keyword_case, so the finding types reveal which
		// configuration was used.
		String onlyKeywordCase = "{\"global\":{\"files\":\"/src/**/*.*\"},\"dependencies\":[],"
				+ "\"syntax\":{\"version\":\"v702\"},\"rules\":{\"keyword_case\":true}}";
		Map<String, String> files = Map.of("src/zfoo.prog.abap", PROGRAM, "src/zfoo.prog.xml", PROGRAM_XML,
				"abaplint.json", onlyKeywordCase.replace("keyword_case", "unused_variables"));
		assertEquals(Set.of("unused_variables"), types(run(files, Map.of()), "src/zfoo.prog.abap"));

		Path configFile = Files.writeString(tempDir.resolve("lint.json"), onlyKeywordCase);
		// The parameter wins over the committed file.
		assertEquals(Set.of("keyword_case"), types(run(files, Map.of("config-file", List.of(configFile.toString()))),
				"src/zfoo.prog.abap"));
	}

	/** Files committed in the exporter layout are linted in the abapGit layout and their findings mapped back. */
	@Test
	void mapsExporterPathsBack() throws Exception {
		// This is the exporter layout; the findings must come back on these paths and not on the
		// abapGit ones.
		ListMap<String, IndexFinding> findings = run(
				Map.of("src/PROG/ZFOO.abap", PROGRAM, "src/PROG/ZFOO.xml", PROGRAM_XML), Map.of());

		assertEquals(Set.of("src/PROG/ZFOO.abap"), findings.getKeys());
		assertEquals(Set.of("keyword_case", "unused_variables"), types(findings, "src/PROG/ZFOO.abap"));
	}

	/** Without files to lint an empty map is synchronized; if abaplint cannot run, nothing is. */
	@Test
	void synchronizesEmptyWithoutFilesAndNothingOnFailure() throws Exception {
		// Without ABAP files the result is an empty map, not null.
		assertTrue(run(Map.of("src/readme.txt", "text"), Map.of()).isEmpty());
		// null means nothing was synchronized, which is distinct from an empty synchronization.
		assertNull(run(Map.of("src/zfoo.prog.abap", PROGRAM),
				Map.of("abaplint-executable-path", List.of("/nonexistent/abaplint"))));
	}
}
