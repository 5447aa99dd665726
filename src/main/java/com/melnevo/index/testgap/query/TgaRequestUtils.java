package com.melnevo.index.testgap.query;

import com.melnevo.index.testgap.MethodIssueIndex;
import com.melnevo.index.testgap.trend.NewlyCoveredMethodsIndex;

import java.util.Optional;
import java.util.Set;

import org.conqat.engine.index.IndexLayer;
import org.conqat.engine.persistence.index.schema.SchemaAwareStorageSystem;
import org.conqat.engine.persistence.store.StorageException;

/** Answers test gap queries. */
public class TgaRequestUtils {

	/**
	 * Returns the test gap ratio of the issue: the share of the methods that the issue's commits changed which no
	 * coverage upload covered, or {@link Optional#empty()} if the issue changed no method.
	 */
	public static Optional<Double> calculateTestGapRatioForIssue(String issueId, IndexLayer indexLayer,
			String projectId) throws StorageException {
		SchemaAwareStorageSystem storage = indexLayer.openProjectStorageSystem(projectId);
		MethodIssueIndex methodIssueIndex = storage.openIndex(MethodIssueIndex.class, null);
		Set<String> covered = storage.openIndex(NewlyCoveredMethodsIndex.class, null).getAllCoveredMethodKeys();
		int changed = 0;
		int untested = 0;
		// Every stored location is read, so the cost grows with all methods of the project, not
		// the issue's.
		for (String location : methodIssueIndex.getAllKeys()) {
			if (methodIssueIndex.getValue(location).containsKey(issueId)) {
				changed++;
				// Coverage matches by exact key, so a method that moved after being covered counts
				// as untested.
				if (!covered.contains(location)) {
					untested++;
				}
			}
		}
		if (changed == 0) {
			return Optional.empty();
		}
		// For example, 4 changed methods with 1 uncovered give 0.25.
		return Optional.of((double) untested / changed);
	}
}
