package com.melnevo.index.external.input;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.conqat.engine.persistence.index.Index;
import org.conqat.engine.persistence.index.IndexBase;
import org.conqat.engine.persistence.store.IStore;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.engine.persistence.store.util.StorageUtils;
import org.conqat.engine.service.shared.data.ExternalAnalysisImportInfos;
import org.conqat.engine.service.shared.data.external_analysis.ExternalAnalysisImportInfoBase;
import org.conqat.lib.commons.collections.PairList;

/** Index of the import infos of the open upload sessions, stored per session and uniform path. */
@Index(name = ExternalAnalysisImportSessionIndex.INDEX_NAME)
public class ExternalAnalysisImportSessionIndex extends IndexBase {

	/** Name of the index. */
	public static final String INDEX_NAME = "external-analysis-import-session";

	/** Separator between session id and path in the stored keys. */
	private static final String SEPARATOR = "##";

	/** Constructor. */
	public ExternalAnalysisImportSessionIndex(IStore store) {
		super(store);
	}

	/** Returns the import infos of the session for those of the paths that have any. */
	public Map<String, ExternalAnalysisImportInfos> getImportInfos(ExternalAnalysisSessionInfo session,
			List<String> paths) throws StorageException {
		// Keys are session id, "##" and path; session "s1" with path "a/B.java" gives
		// "s1##a/B.java".
		List<String> keys = new ArrayList<>();
		for (String path : paths) {
			keys.add(session.getSessionId() + SEPARATOR + path);
		}
		List<byte[]> values = store.getWithStrings(keys);
		Map<String, ExternalAnalysisImportInfos> result = new HashMap<>();
		for (int i = 0; i < paths.size(); i++) {
			// A null value means nothing is stored for that path, which is then left out of the
			// map.
			if (values.get(i) != null) {
				result.put(paths.get(i), StorageUtils.deserialize(values.get(i)));
			}
		}
		return result;
	}

	/** Adds the infos to those the session holds for their paths. */
	public void insertAndMergeImportInfos(ExternalAnalysisSessionInfo session,
			List<ExternalAnalysisImportInfos> importInfos) throws StorageException {
		// The linked set drops repeated paths while keeping first-seen order, so each is read
		// once.
		Set<String> paths = new LinkedHashSet<>();
		importInfos.forEach(infos -> paths.addAll(infos.getContainedPaths()));
		// Stored infos are read first, so new ones are added to them instead of replacing them on
		// write.
		Map<String, ExternalAnalysisImportInfos> merged = getImportInfos(session, new ArrayList<>(paths));
		for (ExternalAnalysisImportInfos infos : importInfos) {
			for (ExternalAnalysisImportInfoBase info : infos.filterByType(ExternalAnalysisImportInfoBase.class)) {
				// Infos are grouped by their own uniform path; a path with nothing yet gets an
				// empty container.
				merged.computeIfAbsent(info.getUniformPath(), path -> new ExternalAnalysisImportInfos()).addInfo(info);
			}
		}
		PairList<String, byte[]> entries = new PairList<>();
		for (Map.Entry<String, ExternalAnalysisImportInfos> entry : merged.entrySet()) {
			entries.add(session.getSessionId() + SEPARATOR + entry.getKey(), StorageUtils.serialize(entry.getValue()));
		}
		store.putWithStrings(entries);
	}
}
