package com.melnevo.index.report.parser;

import com.melnevo.index.project.ExternalFindingsGroupDescriptionIndex;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.conqat.engine.commons.findings.DetachedFinding;
import org.conqat.engine.commons.findings.location.TextRegionLocation;
import org.conqat.engine.index.core.PathLookupIndex;
import org.conqat.engine.index.dependencies.TypeIndex;
import org.conqat.engine.index.resource.BinaryElementIndex;
import org.conqat.engine.index.resource.TokenElementIndex;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.engine.service.shared.data.ExternalAnalysisImportInfos;
import org.conqat.engine.service.shared.data.external_analysis.ExternalAnalysisImportInfoFindings;
import org.conqat.lib.commons.collections.ListMap;
import org.conqat.lib.commons.string.StringUtils;

/**
 * Parses the warnings report of RA\u00cbX: one warning per line, {@code <path>(<line>): warning <id>: <message>}.
 * Each warning becomes a finding on its line of the uniform path that the path lookup gives for its path.
 */
public class RaexWarningsParser implements IPathPrefixedReportParser {

	/** Logger. */
	private static final Logger LOGGER = LogManager.getLogger();

	/** A warning line: path, line, warning id and message. */
	private static final Pattern WARNING_PATTERN = Pattern.compile("(.+)\\((\\d+)\\): warning (\\S+): (.*)");

	/** Group of the findings. */
	private static final String FINDING_GROUP = "RA\u00cbX";

	/** The path lookup. */
	private PathLookupIndex pathLookupIndex;

	/** The prefix stripped from the paths of the report. */
	private Optional<String> pathPrefix = Optional.empty();

	/** The infos of the last parsed report. */
	private ExternalAnalysisImportInfos infos = new ExternalAnalysisImportInfos();

	/** {@inheritDoc} */
	@Override
	public void init(TokenElementIndex contentIndex, BinaryElementIndex binaryElementIndex,
			PathLookupIndex pathLookupIndex, TypeIndex typeIndex,
			ExternalFindingsGroupDescriptionIndex groupDescriptionIndex) {
		// Only the path lookup is kept; the other indexes are ignored.
		this.pathLookupIndex = pathLookupIndex;
	}

	/** {@inheritDoc} */
	@Override
	public void setPathPrefix(Optional<String> pathPrefix) {
		this.pathPrefix = pathPrefix;
	}

	/**
	 * Parses the report into one findings info per uniform path. Blank lines are skipped; warnings on paths that the
	 * path lookup does not know are dropped with a warning in the log.
	 */
	@Override
	public void parse(String report) throws ReportParserException {
		ListMap<String, DetachedFinding> findings = new ListMap<>();
		// \R matches any line break, including \n, \r\n and \r, so all of these line endings split
		// the same way.
		String[] lines = report.split("\\R");
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].isBlank()) {
				continue;
			}
			Matcher matcher = WARNING_PATTERN.matcher(lines[i].trim());
			if (!matcher.matches()) {
				// One malformed line fails the whole report, and none of its warnings are kept.
				throw new ReportParserException("Line " + (i + 1) + " of the RA\u00cbX report is no warning: " + lines[i]);
			}
			// Backslashes become slashes before stripping, so the prefix must be written with
			// slashes.
			String path = matcher.group(1).replace('\\', '/');
			if (pathPrefix.isPresent()) {
				// The trailing slash makes prefix "src" turn "src/a.c" into "a.c" without matching
				// "srcx/a.c".
				path = StringUtils.stripPrefix(path, StringUtils.ensureEndsWith(pathPrefix.get(), "/"));
			}
			Optional<String> uniformPath = lookup(path);
			if (uniformPath.isEmpty()) {
				LOGGER.warn("Dropped RA\u00cbX warning on unknown path " + path);
				continue;
			}
			// \d+ guarantees digits, but a number beyond int range throws NumberFormatException
			// here.
			int line = Integer.parseInt(matcher.group(2));
			// Offsets of -1 leave the finding placed by its line alone, from that line to the same
			// line.
			findings.add(uniformPath.get(), new DetachedFinding(matcher.group(3), FINDING_GROUP, matcher.group(4),
					new TextRegionLocation(uniformPath.get(), uniformPath.get(), -1, -1, line, line)));
		}
		// infos is replaced only after every line is read, so a failed parse leaves the previous
		// report's infos.
		infos = new ExternalAnalysisImportInfos();
		for (String uniformPath : findings.getKeys()) {
			infos.addInfo(new ExternalAnalysisImportInfoFindings(uniformPath, findings.getCollection(uniformPath)));
		}
	}

	/** Returns the uniform path of a path of the report. */
	private Optional<String> lookup(String path) throws ReportParserException {
		try {
			return pathLookupIndex.lookupBestPath(path);
		} catch (StorageException e) {
			throw new ReportParserException("Could not look up the path " + path + " of the RA\u00cbX report", e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public ExternalAnalysisImportInfos getInfos() {
		return infos;
	}
}
