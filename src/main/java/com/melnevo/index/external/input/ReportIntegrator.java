/*
 * Turns raw report entries of an import session into parsed import infos. processReports picks the
 * paths whose original path is a raw report path, takes them out of the caller's set, loads their
 * stored import infos from the session index, and parses each raw report entry with a parser
 * chosen by its report format. The paths found in the parsed results are corrected and added back
 * to the caller's set. All parsed infos are then merged into the session index in one call and
 * returned.
 */
package com.melnevo.index.external.input;

import com.melnevo.index.project.ExternalFindingsGroupDescriptionIndex;
import com.melnevo.index.report.ReportParserFactory;
import com.melnevo.index.report.parser.IPathPrefixedReportParser;
import com.melnevo.index.report.parser.IReportParser;
import com.melnevo.index.report.parser.ReportParserException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.conqat.engine.index.core.PathLookupIndex;
import org.conqat.engine.index.dependencies.TypeIndex;
import org.conqat.engine.index.resource.BinaryElementIndex;
import org.conqat.engine.index.resource.TokenElementIndex;
import org.conqat.engine.index.shared.EReportFormat;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.engine.service.shared.data.ExternalAnalysisImportInfos;
import org.conqat.engine.service.shared.data.external_analysis.ExternalAnalysisImportInfoReport;
import org.conqat.lib.commons.assertion.CCSMAssert;
import org.conqat.lib.commons.collections.CollectionUtils;
import org.conqat.lib.commons.enums.EnumUtils;
import org.conqat.lib.commons.string.StringUtils;

public class ReportIntegrator {
    private final ExternalAnalysisImportSessionIndex sessionIndex;
    private final PathLookupIndex pathLookupIndex;
    private final TypeIndex typeIndex;
    private final ExternalFindingsGroupDescriptionIndex externalFindingsGroupDescriptionIndex;
    private final TokenElementIndex contentIndex;
    private final BinaryElementIndex binaryElementIndex;
    /**
     * Maps the paths found in parsed reports to index paths before they are added to the caller's
     * set.
     */
    private final PathCorrector pathCorrector;

    public ReportIntegrator(ExternalAnalysisImportSessionIndex sessionIndex, PathLookupIndex pathLookupIndex,
                            TypeIndex typeIndex, ExternalFindingsGroupDescriptionIndex externalFindingsGroupDescriptionIndex,
                            TokenElementIndex contentIndex, BinaryElementIndex binaryElementIndex, PathCorrector pathCorrector) {
        this.sessionIndex = sessionIndex;
        this.pathLookupIndex = pathLookupIndex;
        this.typeIndex = typeIndex;
        this.externalFindingsGroupDescriptionIndex = externalFindingsGroupDescriptionIndex;
        this.contentIndex = contentIndex;
        this.binaryElementIndex = binaryElementIndex;
        this.pathCorrector = pathCorrector;
    }

    /**
     * Integrates reports from the given paths and returns a list of newly parsed infos.
     * This alters given {@code paths} in-place.
     */
    public List<ExternalAnalysisImportInfos> processReports(Set<ImportInfoPath> paths,
                                                            ExternalAnalysisSessionInfo session) throws StorageException {
        Set<ImportInfoPath> reportPaths = CollectionUtils.filterToSet(paths,
                path -> ExternalAnalysisImportInfoReport.isRawReportPath(path.getOriginalPath()));
        // With no report paths, the caller's set is left unchanged, nothing is written to the
        // session index, and an empty list is returned.
        if (reportPaths.isEmpty()) {
            return new ArrayList<>();
        }

        // The reports are removed from the caller's set so that it ends up holding the files the
        // reports describe rather than the reports themselves.
        paths.removeAll(reportPaths);
        Map<String, ExternalAnalysisImportInfos> importInfosByOriginalPath = sessionIndex
                .getImportInfos(session, CollectionUtils.map(reportPaths, ImportInfoPath::getOriginalPath));

        List<ExternalAnalysisImportInfos> newImportInfos = new ArrayList<>();
        for (ImportInfoPath reportPath : reportPaths) {
            ExternalAnalysisImportInfos importInfos = importInfosByOriginalPath.get(reportPath.getOriginalPath());
            // Every report path must already have stored import infos in this session; a missing
            // entry fails the assertion instead of being skipped.
            CCSMAssert.isNotNull(importInfos, "No import info found for " + reportPath.getOriginalPath());
            for (ExternalAnalysisImportInfoReport reportInfo : importInfos
                    .filterByType(ExternalAnalysisImportInfoReport.class)) {
                ExternalAnalysisImportInfos parseResult = parseReport(reportInfo);
                newImportInfos.add(parseResult);
                // Contained paths pass through casing correction and path lookup, so report
                // spellings that differ from the index still resolve to existing resources.
                paths.addAll(pathCorrector.correctPaths(parseResult.getContainedPaths()));
            }
        }

        // Runs only after every report has parsed, so one parse error means nothing from this call
        // is stored, although the caller's set has already been changed.
        sessionIndex.insertAndMergeImportInfos(session, newImportInfos);
        return newImportInfos;
    }

    /**
     * Forwards the given {@link ExternalAnalysisImportInfoReport} to a report parser, which will parse the report and
     * return the contained import infos.
     */
    private ExternalAnalysisImportInfos parseReport(ExternalAnalysisImportInfoReport rawReportInfo)
            throws StorageException {
        ExternalAnalysisImportInfos infos = new ExternalAnalysisImportInfos();
        IReportParser reportParser = createReportParser(rawReportInfo);
        // A single parser instance handles all data strings of one raw report, and the infos from
        // each parse call are added to the same result.
        for (String report : rawReportInfo.getData()) {
            try {
                reportParser.parse(report);
                infos.addAll(reportParser.getInfos());
            } catch (ReportParserException e) {
                // Parser errors are rethrown as StorageException, so one bad string aborts the
                // whole processReports call.
                throw new StorageException("Could not parse report", e);
            }
        }
        return infos;
    }

    private IReportParser createReportParser(ExternalAnalysisImportInfoReport importInfo) {
        // The stored format name is matched to the enum without regard to case.
        EReportFormat reportFormat = EnumUtils.valueOfIgnoreCase(EReportFormat.class, importInfo.getReportFormat());
        IReportParser reportParser = ReportParserFactory.createParser(reportFormat);
        reportParser.init(contentIndex, binaryElementIndex, pathLookupIndex, typeIndex,
                externalFindingsGroupDescriptionIndex);
        String pathPrefix = importInfo.getPathPrefix();
        // The prefix is passed only to parsers that accept one, and only when it is non-empty;
        // other parsers keep their default behavior.
        if (reportParser instanceof IPathPrefixedReportParser && !StringUtils.isEmpty(pathPrefix)) {
            ((IPathPrefixedReportParser) reportParser).setPathPrefix(Optional.of(pathPrefix));
        }
        return reportParser;
    }
}
