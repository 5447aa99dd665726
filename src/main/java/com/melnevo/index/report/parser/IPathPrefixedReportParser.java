package com.melnevo.index.report.parser;

import java.util.Optional;

/** Report parser whose report paths may start with a prefix that is not part of the uniform paths. */
public interface IPathPrefixedReportParser extends IReportParser {

	/** Sets the prefix that is stripped from the paths of the report. */
	void setPathPrefix(Optional<String> pathPrefix);
}
