package com.melnevo.index.external.input;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.conqat.engine.index.core.PathLookupIndex;
import org.conqat.engine.index.resource.TokenElementIndex;
import org.conqat.engine.persistence.store.IStore;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.engine.service.shared.data.ExternalAnalysisImportInfos;
import org.conqat.engine.service.shared.data.external_analysis.ExternalAnalysisImportInfoBase;
import org.conqat.engine.service.shared.data.external_analysis.ExternalAnalysisImportInfoLineCoverage;
import org.conqat.engine.service.shared.data.external_analysis.ExternalAnalysisImportInfoMultiFileRangeCoverage;
import org.conqat.engine.service.shared.data.external_analysis.ExternalAnalysisImportInfoReport;
import org.conqat.engine.sourcecode.coverage.LineCoverageInfo;
import org.junit.jupiter.api.Test;

import com.melnevo.example.Host;

/** Tests path correction, report integration and test-wise coverage integration of an upload session. */
class ExternalUploadSessionTest {

	/** The session of the tests. */
	private static final ExternalAnalysisSessionInfo SESSION = new ExternalAnalysisSessionInfo("s");

	/** The project's paths. */
	private static final List<String> PATHS = List.of("src/Main.cs", "src/util/Util.cs");

	/** Returns a host with the project's paths committed. */
	private static Host host() throws Exception {
		Host host = new Host();
		// The contents are empty because only the committed paths matter for casing correction and
		// lookup.
		host.commit("main", 1, Map.of(PATHS.get(0), "", PATHS.get(1), ""), List.of());
		return host;
	}

	/** Returns the path corrector over the host's path lookup with the given logger. */
	private static PathCorrector corrector(Host host, List<String> errors) {
		// The logger keeps only the message, so tests can compare the logged error texts.
		return new PathCorrector(host.index(PathLookupIndex.class), (message, e) -> errors.add(String.valueOf(message)),
				PATHS);
	}

	/**
	 * Casing is corrected against the known paths, other paths go through the lookup (unknown ones map to themselves),
	 * while test artifacts, process paths and raw reports keep their paths.
	 */
	@Test
	void correctsPathsToTheProjectsPaths() throws Exception {
		List<String> errors = new ArrayList<>();
		// "SRC/main.cs" only needs its casing corrected. "util/Util.cs" is found by lookup under
		// "src/". "x/Other.cs" matches nothing and keeps its path. The three prefixed paths skip
		// the lookup.
		Set<ImportInfoPath> paths = corrector(host(), errors).correctPaths(
				List.of("SRC/main.cs", "util/Util.cs", "x/Other.cs", "-test-/util/Util.cs", "-process-/util/Util.cs",
						"-raw-report-/util/Util.cs"));
		assertEquals(Set.of(new ImportInfoPath("src/Main.cs", "src/Main.cs"),
				new ImportInfoPath("util/Util.cs", "src/util/Util.cs"), new ImportInfoPath("x/Other.cs", "x/Other.cs"),
				new ImportInfoPath("-test-/util/Util.cs", "-test-/util/Util.cs"),
				new ImportInfoPath("-process-/util/Util.cs", "-process-/util/Util.cs"),
				new ImportInfoPath("-raw-report-/util/Util.cs", "-raw-report-/util/Util.cs")), paths);
		assertEquals(List.of(), errors);
	}

	/** A failing lookup drops the path and logs an error. */
	@Test
	void dropsPathWhenLookupFails() {
		// Every call on this store throws, so any lookup through the path index fails.
		IStore failingStore = (IStore) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IStore.class }, (proxy, method, args) -> {
					throw new StorageException("store down", null);
				});
		List<String> errors = new ArrayList<>();
		PathCorrector corrector = new PathCorrector(new PathLookupIndex(failingStore),
				(message, e) -> errors.add(String.valueOf(message)), PATHS);
		// "a.cs" needs the lookup and is dropped. "-test-/T" never reaches the store, so it
		// survives.
		assertEquals(Set.of(new ImportInfoPath("-test-/T", "-test-/T")),
				corrector.correctPaths(List.of("a.cs", "-test-/T")));
		assertEquals(List.of("Couldn't access the pathLookupIndex to return the best match for path: a.cs"), errors);
	}

	/**
	 * Each raw report is parsed with the parser of its format and replaced by the corrected paths it covers; the
	 * parsed infos join what the session holds for those paths, once.
	 */
	@Test
	void integratesRawReports() throws Exception {
		Host host = host();
		ExternalAnalysisImportSessionIndex sessionIndex = host.index(ExternalAnalysisImportSessionIndex.class);
		// The first line carries the base "C:/build", which must be stripped to give src/Main.cs.
		// The second line is corrected by lookup to src/util/Util.cs. The line coverage already
		// held for src/Main.cs must survive the merge.
		insert(sessionIndex, new ExternalAnalysisImportInfoReport("-raw-report-/r", "Raex", "C:/build",
				List.of("C:/build/src/Main.cs(3): warning RX001: m1", "util/Util.cs(7): warning RX002: m2")),
				new ExternalAnalysisImportInfoLineCoverage("src/Main.cs", new LineCoverageInfo()));
		// The set must be mutable because processReports edits it in place. It drops the raw
		// report entry, adds the covered corrected paths and keeps "a".
		Set<ImportInfoPath> paths = new HashSet<>(Set.of(new ImportInfoPath("-raw-report-/r", "-raw-report-/r"),
				new ImportInfoPath("a", "a")));

		List<ExternalAnalysisImportInfos> parsed = integrator(host, sessionIndex).processReports(paths, SESSION);

		// There is one parsed infos per raw report.
		assertEquals(1, parsed.size());
		assertEquals(Set.of(new ImportInfoPath("a", "a"), new ImportInfoPath("src/Main.cs", "src/Main.cs"),
				new ImportInfoPath("src/util/Util.cs", "src/util/Util.cs")), paths);
		Map<String, ExternalAnalysisImportInfos> session = sessionIndex.getImportInfos(SESSION, PATHS);
		// The existing coverage comes first and the findings are appended after it, once.
		assertEquals(List.of("ExternalAnalysisImportInfoLineCoverage", "ExternalAnalysisImportInfoFindings"),
				types(session.get("src/Main.cs")));
		assertEquals(List.of("ExternalAnalysisImportInfoFindings"), types(session.get("src/util/Util.cs")));
	}

	/** A report that can't be parsed fails with its message and leaves the session as it was. */
	@Test
	void failsOnReportThatCannotBeParsed() throws Exception {
		Host host = host();
		ExternalAnalysisImportSessionIndex sessionIndex = host.index(ExternalAnalysisImportSessionIndex.class);
		insert(sessionIndex, new ExternalAnalysisImportInfoReport("-raw-report-/r", "RAEX", "",
				List.of("src/Main.cs(3): warning RX001: m1", "no warning")));
		Set<ImportInfoPath> paths = new HashSet<>(Set.of(new ImportInfoPath("-raw-report-/r", "-raw-report-/r")));

		StorageException e = assertThrows(StorageException.class,
				() -> integrator(host, sessionIndex).processReports(paths, SESSION));
		assertEquals("Could not parse report", e.getMessage());
		// Nothing from the parsable first line reached the session either.
		assertEquals(Map.of(), sessionIndex.getImportInfos(SESSION, PATHS));
	}

	/** Test-wise coverage becomes one line coverage per covered file, stored under the file as given. */
	@Test
	void turnsTestWiseCoverageIntoLineCoverage() throws Exception {
		Host host = host();
		ExternalAnalysisImportSessionIndex sessionIndex = host.index(ExternalAnalysisImportSessionIndex.class);
		ExternalAnalysisImportInfos infos = new ExternalAnalysisImportInfos();
		infos.addInfo(new ExternalAnalysisImportInfoMultiFileRangeCoverage("-test-/A",
				Map.of("src/Main.cs", List.of(new int[] { 1, 2 }), "util/Util.cs", List.of(new int[] { 5, 5 }))));
		infos.addInfo(new ExternalAnalysisImportInfoMultiFileRangeCoverage("-test-/B",
				Map.of("src/Main.cs", List.of(new int[] { 2, 4 }))));
		TestWiseToLineCoverageIntegrator integrator = new TestWiseToLineCoverageIntegrator(sessionIndex,
				corrector(host, new ArrayList<>()));

		integrator.convertTestWiseCoverageToLineCoverage(List.of(infos));

		assertEquals(Set.of(new ImportInfoPath("src/Main.cs", "src/Main.cs"),
				new ImportInfoPath("util/Util.cs", "src/util/Util.cs")), integrator.persistState(SESSION));
		Map<String, ExternalAnalysisImportInfos> session = sessionIndex.getImportInfos(SESSION,
				List.of("src/Main.cs", "util/Util.cs"));
		assertEquals("[line coverage: covered lines [1, 2, 3, 4]]",
				session.get("src/Main.cs").filterByType(ExternalAnalysisImportInfoBase.class).toString());
		assertEquals("[line coverage: covered lines [5]]",
				session.get("util/Util.cs").filterByType(ExternalAnalysisImportInfoBase.class).toString());
	}

	/** Puts the infos into the session. */
	private static void insert(ExternalAnalysisImportSessionIndex sessionIndex, ExternalAnalysisImportInfoBase... infos)
			throws StorageException {
		ExternalAnalysisImportInfos upload = new ExternalAnalysisImportInfos();
		List.of(infos).forEach(upload::addInfo);
		sessionIndex.insertAndMergeImportInfos(SESSION, List.of(upload));
	}

	/** Returns the report integrator over the host's indexes. */
	private static ReportIntegrator integrator(Host host, ExternalAnalysisImportSessionIndex sessionIndex) {
		// The null arguments are dependencies these reports do not reach.
		return new ReportIntegrator(sessionIndex, host.index(PathLookupIndex.class), null, null,
				host.index(TokenElementIndex.class), null, corrector(host, new ArrayList<>()));
	}

	/** Returns the simple class names of the infos. */
	private static List<String> types(ExternalAnalysisImportInfos infos) {
		// Simple class names let the assertions check both the types and their order.
		return infos.filterByType(ExternalAnalysisImportInfoBase.class).stream()
				.map(info -> info.getClass().getSimpleName()).toList();
	}
}
