package com.melnevo.index.findings.abaplint;

import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.conqat.engine.commons.findings.location.TextRegionLocation;
import org.conqat.engine.core.core.ConQATException;
import org.conqat.engine.index.core.PathLookupIndex;
import org.conqat.engine.index.resource.TokenElementIndex;
import org.conqat.engine.index.shared.IndexFinding;
import org.conqat.engine.index.shared.TokenElementInfo;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.conqat.lib.commons.collections.ListMap;

/**
 * Reads the JSON report of abaplint (an array of issues with description, key, file, start and end position) into
 * findings at the reported lines of the analyzed files.
 */
public class ABAPLintReportReader {

	/** Group of the findings. */
	private static final String FINDING_GROUP = "abaplint";

	/** Logger for the reader */
	private static final Logger LOGGER = LogManager.getLogger();

	/** Maps the paths of the report to uniform paths. */
	private final PathLookupIndex pathLookupIndex;

	/** Constructor. */
	public ABAPLintReportReader(PathLookupIndex pathLookupIndex) {
		this.pathLookupIndex = pathLookupIndex;
	}

	/**
	 * Parses the report into findings per uniform path: the issue key is the type, its description the message, and
	 * its start and end position (taken as offsets in the file's content, where the content index has it) the
	 * location. Issues on paths that resolve to no uniform path are dropped.
	 */
	public ListMap<String, IndexFinding> parseReport(String report, TokenElementIndex contentIndex)
			throws ConQATException {
		ListMap<String, IndexFinding> findings = new ListMap<>();
		try {
			JSONArray issues = new JSONArray(report);
			for (int i = 0; i < issues.length(); i++) {
				JSONObject issue = issues.getJSONObject(i);
				// Issues are matched by their "file" value, which is relative to the run directory
				// after post-processing.
				Optional<String> uniformPath = pathLookupIndex.lookupBestPath(issue.getString("file"));
				if (uniformPath.isEmpty()) {
					LOGGER.warn("Dropped abaplint issue on unknown path " + issue.getString("file") + ": "
							+ issue.getString("description"));
					continue;
				}
				String path = uniformPath.get();
				JSONObject start = issue.getJSONObject("start");
				JSONObject end = issue.getJSONObject("end");
				// When the content index has no entry for the path, the element is null and both
				// offsets become -1.
				TokenElementInfo element = contentIndex.getValue(path);
				int startOffset = offset(element, start);
				// The end position is treated as exclusive and never falls before the start. For
				// example, start and end both at row 1 col 5 give offsets 4 and 4.
				int endOffset = Math.max(startOffset, offset(element, end) - 1);
				findings.add(path, new IndexFinding(issue.getString("key"), FINDING_GROUP,
						issue.getString("description"), new TextRegionLocation(path, path, startOffset, endOffset,
								start.getInt("row"), end.getInt("row"))));
			}
		} catch (JSONException e) {
			// A missing key or a wrong type also lands here, because getString and getJSONObject
			// throw JSONException.
			throw new ConQATException("Invalid abaplint report: " + e.getMessage(), e);
		}
		return findings;
	}

	/** Returns the offset of a position (1-based row and column) in the element's text, or -1 if unknown. */
	private static int offset(TokenElementInfo element, JSONObject position) {
		if (element == null) {
			return -1;
		}
		String text = element.getText();
		int lineStart = 0;
		// Each pass skips one line. For example, "ab\ncd" at row 2 col 2 gives lineStart 3 and
		// offset 4, the "d".
		for (int row = 1; row < position.getInt("row"); row++) {
			lineStart = text.indexOf('\n', lineStart) + 1;
			// indexOf returned -1 because the text has fewer rows than requested.
			if (lineStart == 0) {
				return -1;
			}
		}
		// A column past the end of the text is clamped to the text length.
		return Math.min(lineStart + position.getInt("col") - 1, text.length());
	}
}
