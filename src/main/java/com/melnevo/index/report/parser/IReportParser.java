package com.melnevo.index.report.parser;

import com.melnevo.index.project.ExternalFindingsGroupDescriptionIndex;

import org.conqat.engine.index.core.PathLookupIndex;
import org.conqat.engine.index.dependencies.TypeIndex;
import org.conqat.engine.index.resource.BinaryElementIndex;
import org.conqat.engine.index.resource.TokenElementIndex;
import org.conqat.engine.service.shared.data.ExternalAnalysisImportInfos;

/** Parser of the report of an external analysis tool into import infos. */
public interface IReportParser {

	/** Hands the parser the indexes of the project it may read (some may be null). */
	void init(TokenElementIndex contentIndex, BinaryElementIndex binaryElementIndex, PathLookupIndex pathLookupIndex,
			TypeIndex typeIndex, ExternalFindingsGroupDescriptionIndex groupDescriptionIndex);

	/** Parses the report. */
	void parse(String report) throws ReportParserException;

	/** Returns the import infos of the last parsed report. */
	ExternalAnalysisImportInfos getInfos();
}
