package com.melnevo.index.findings;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.conqat.engine.core.core.ConQATException;
import org.conqat.engine.index.core.PathLookupIndex;
import org.conqat.engine.index.core.annotations.EIndexAccessMode;
import org.conqat.engine.index.core.annotations.IndexAccess;
import org.conqat.engine.index.core.step.AnalysisStepBase;
import org.conqat.engine.index.resource.TokenElementIndex;
import org.conqat.engine.index.shared.IndexFinding;
import org.conqat.engine.index.shared.TokenElementInfo;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.lib.commons.collections.ListMap;
import org.conqat.lib.commons.filesystem.CanonicalFile;

/**
 * Base class of the steps that run a lint tool on files of the content index, parse its report and synchronize the
 * findings into a findings partition.
 */
public abstract class LintFindingsSynchronizerBase extends AnalysisStepBase {

	/** The content index. */
	@IndexAccess(EIndexAccessMode.READ_ONLY)
	protected TokenElementIndex contentIndex;

	/** The path lookup, which maps the paths of a report to uniform paths. */
	@IndexAccess(EIndexAccessMode.READ_ONLY)
	protected PathLookupIndex pathLookupIndex;

	/** The findings synchronized by this step, per partition. */
	private final Map<String, ListMap<String, IndexFinding>> synchronizedFindings = new HashMap<>();

	/** The cache of the content index, created on first use. */
	private ContentIndexCache contentIndexCache;

	/** Constructor; the subclass itself synchronizes into its finding partition and selects the files it lints. */
	protected LintFindingsSynchronizerBase(String findingPartition, Set<String> supportedFileExtensions) {
	}

	/** Runs the lint tool on the elements and returns its report, or nothing if it was not run. */
	protected abstract Optional<String> executeLint(List<TokenElementInfo> tokenElements) throws ConQATException;

	/** Parses the report of the lint tool into findings per uniform path. */
	protected abstract ListMap<String, IndexFinding> parseReport(String reportContent) throws ConQATException;

	/** Returns the cache of the content index; values read once are not read again during this step. */
	protected ContentIndexCache getContentIndexCache() {
		// The cache is created on the first call, and later calls return the same one, so read
		// values last as long as this step object.
		if (contentIndexCache == null) {
			contentIndexCache = new ContentIndexCache();
		}
		return contentIndexCache;
	}

	/** Returns a new temporary file name (nothing is created under it) with the given prefix and suffix. */
	protected CanonicalFile getTempFile(String prefix, String suffix) throws ConQATException {
		try {
			// The file is created only to get a unique name and deleted right away, so callers
			// receive a path with nothing at it, for example for a tool to write its report to.
			Path path = Files.createTempFile(prefix, suffix);
			Files.delete(path);
			return new CanonicalFile(path.toFile());
		} catch (IOException e) {
			throw new ConQATException("Could not create a temporary file: " + e.getMessage(), e);
		}
	}

	/** Replaces the findings of the partition by the given ones. */
	protected void synchronizeFindings(ListMap<String, IndexFinding> findings, String partition) {
		// A later call for the same partition replaces the earlier findings instead of adding to
		// them.
		synchronizedFindings.put(partition, findings);
	}

	/** Returns the findings this step synchronized into the partition, or null if it synchronized none. */
	public ListMap<String, IndexFinding> getFindings(String partition) {
		return synchronizedFindings.get(partition);
	}

	/** Cache of the content index: each value is read from the index at most once. */
	protected class ContentIndexCache {

		/** The values read so far by uniform path (null for paths missing in the index). */
		private final Map<String, TokenElementInfo> values = new HashMap<>();

		/** Returns the values of the uniform paths, aligned with them, null where missing. */
		public List<TokenElementInfo> getValues(List<String> uniformPaths) throws StorageException {
			// Paths already cached, including those cached as missing (null), are not read again.
			// A path listed twice while uncached is requested twice.
			List<String> missing = new ArrayList<>();
			for (String uniformPath : uniformPaths) {
				if (!values.containsKey(uniformPath)) {
					missing.add(uniformPath);
				}
			}
			// Each read.get(i) is paired with missing.get(i), so the index must return one value
			// per requested path, in order, with null for missing ones.
			List<TokenElementInfo> read = contentIndex.getValues(missing);
			for (int i = 0; i < missing.size(); i++) {
				values.put(missing.get(i), read.get(i));
			}
			// The result follows the order of uniformPaths, duplicates included.
			List<TokenElementInfo> result = new ArrayList<>();
			for (String uniformPath : uniformPaths) {
				result.add(values.get(uniformPath));
			}
			return result;
		}

		/** Returns the value of the uniform path, or null if it is missing. */
		public TokenElementInfo getValue(String uniformPath) throws StorageException {
			// A single path is looked up through the list form, so it shares the same cache.
			return getValues(List.of(uniformPath)).get(0);
		}
	}
}
