package com.melnevo.index.report;

import com.melnevo.index.report.parser.IReportParser;
import com.melnevo.index.report.parser.RaexWarningsParser;

import org.conqat.engine.index.shared.EReportFormat;

/** Creates the parser of a report format. */
public class ReportParserFactory {

	/** Returns a new parser for the format. */
	public static IReportParser createParser(EReportFormat format) {
		// A null format throws NullPointerException from the switch, not the
		// IllegalArgumentException below.
		switch (format) {
		case RAEX:
			return new RaexWarningsParser();
		// Every format other than RAEX ends here. A new parser needs its own case.
		default:
			throw new IllegalArgumentException("No parser for report format " + format);
		}
	}
}
