package com.melnevo.index.external.input;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.conqat.engine.index.core.PathLookupIndex;
import org.conqat.engine.index.shared.ExternalProcessConstants;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.engine.service.shared.data.external_analysis.ExternalAnalysisImportInfoReport;
import org.conqat.engine.sourcecode.coverage.TestArtifactUtils;
import org.conqat.lib.commons.collections.CaseInsensitiveStringSet;
import org.conqat.lib.commons.collections.CollectionUtils;
import org.conqat.lib.commons.logging.ILogger;

/**
 * Handles "correcting" paths given in imports with paths from the input index.
 * This is necessary because paths are often not exact or are not casing
 * sensitive.
 */
public class PathCorrector {

	/** Used for looking up uniform paths from the main index. */
	private final PathLookupIndex pathLookupIndex;

	/** Logger. */
	private final ILogger logger;

	/** All uniform paths that have been known at the last import. */
	private final Set<String> knownUniformPaths;

	/**
	 * Case-insensitive set of all uniform paths that have been known at the last
	 * import, returning the original path on lookup.
	 */
	private final CaseInsensitiveStringSet caseInsensitiveUniformPaths = new CaseInsensitiveStringSet();

	/** Creates a new {@link PathCorrector}. */
	public PathCorrector(PathLookupIndex pathLookupIndex, ILogger logger, List<String> knownUniformPaths) {
		this.pathLookupIndex = pathLookupIndex;
		this.logger = logger;
		// The list is copied into a hash set so that the exact-match check in correctCasing is a
		// constant-time lookup.
		this.knownUniformPaths = new HashSet<>(knownUniformPaths);
		// Holds the same paths as knownUniformPaths, but looks them up ignoring case and returns
		// the stored spelling.
		caseInsensitiveUniformPaths.addAll(knownUniformPaths);
	}

	/**
	 * Applies some common-sense heuristics to map the uniform paths from reports
	 * to an entry in the main index. This improves the chance that the input is
	 * actually assigned to resources existing in the main index.
	 */
	public Set<ImportInfoPath> correctPaths(Collection<String> uniformPaths) {
		Set<ImportInfoPath> correctedPaths = new HashSet<>();
		// Casing is corrected before the checks below, so they see the known spelling of a path.
		for (String path : CollectionUtils.map(uniformPaths, this::correctCasing)) {
			// Test artifacts, process paths and raw report paths are not looked up in the index.
			// They map to themselves.
			if (TestArtifactUtils.isTestArtifact(path)
					|| path.startsWith(ExternalProcessConstants.PROCESS_PATH_NAME)
					|| ExternalAnalysisImportInfoReport.isRawReportPath(path)) {
				correctedPaths.add(new ImportInfoPath(path, path));
			} else {
				try {
					Optional<String> lookedUpPath = pathLookupIndex.lookupBestPath(path);
					// When the lookup finds no better match, the path maps to itself.
					correctedPaths.add(new ImportInfoPath(path, lookedUpPath.orElse(path)));
				} catch (StorageException e) {
					// A storage failure is only logged, and the path is dropped from the result
					// rather than failing the whole call.
					logger.error("Couldn't access the pathLookupIndex to return the best match for path: " + path, e);
				}
			}
		}
		return correctedPaths;
	}

	/**
	 * Tries to correct to the uniform path case sensitively if the given path
	 * did not match due to a casing error.
	 */
	private String correctCasing(String uniformPath) {
		// A path is only re-cased when it is not a test artifact and has no exact match, but does
		// match a known path ignoring case. For example, "src/foo.java" becomes "src/Foo.java"
		// when only the latter is known.
		if (!TestArtifactUtils.isTestArtifact(uniformPath) && !knownUniformPaths.contains(uniformPath)
				&& (caseInsensitiveUniformPaths.contains(uniformPath))) {
			return caseInsensitiveUniformPaths.get(uniformPath);
		}
		return uniformPath;
	}
}
