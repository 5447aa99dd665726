package com.melnevo.example;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.conqat.engine.commons.findings.location.TextRegionLocation;
import org.conqat.engine.index.core.PathLookupIndex;
import org.conqat.engine.index.shared.IndexFinding;
import org.conqat.lib.commons.collections.ListMap;

import com.melnevo.index.findings.StyleCopReportAnalyzer;
import com.melnevo.index.findings.abaplint.ABAPLintFindingsSynchronizer;

/** Command line with one subcommand per job: does the host's part for the job and prints the result. */
public class Example {

	/** Runs the job named by the first argument. */
	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.err.println("Usage: Example <job> <input>...; jobs: stylecop, abaplint");
			System.exit(2);
		}
		String[] rest = Arrays.copyOfRange(args, 1, args.length);
		switch (args[0]) {
		case "stylecop":
			styleCop(rest);
			break;
		case "abaplint":
			abaplint(rest);
			break;
		default:
			System.err.println("Unknown job: " + args[0]);
			System.exit(2);
		}
	}

	/** Reads a file as UTF-8. */
	static String read(String path) throws Exception {
		return Files.readString(Path.of(path), StandardCharsets.UTF_8);
	}

	/** Prints the findings, one line each: path, line, type id, message. */
	static void printFindings(ListMap<String, IndexFinding> findings) {
		for (String path : findings.getKeys()) {
			for (IndexFinding finding : findings.getCollection(path)) {
				String line = "-";
				if (finding.getLocation() instanceof TextRegionLocation) {
					line = String.valueOf(((TextRegionLocation) finding.getLocation()).getRawStartLine());
				}
				System.out.println(path + "\t" + line + "\t" + finding.getTypeId() + "\t" + finding.getMessage());
			}
		}
	}

	/**
	 * stylecop &lt;report.xml&gt; &lt;prefix&gt; &lt;project path&gt;...: commits the project paths, imports the
	 * StyleCop report and prints its findings.
	 */
	static void styleCop(String[] args) throws Exception {
		Host host = new Host();
		Map<String, String> files = new LinkedHashMap<>();
		for (String path : Arrays.copyOfRange(args, 2, args.length)) {
			files.put(path, "");
		}
		host.commit("main", 1, files, List.of());
		StyleCopReportAnalyzer analyzer = new StyleCopReportAnalyzer(host.index(PathLookupIndex.class));
		printFindings(analyzer.loadReport(read(args[0]), args[1]));
	}

	/**
	 * abaplint &lt;file&gt;...: commits the files under {@code src/} (the abapGit layout), runs the ABAPLint step and
	 * prints its findings.
	 */
	static void abaplint(String[] args) throws Exception {
		Host host = new Host();
		Map<String, String> files = new LinkedHashMap<>();
		for (String file : args) {
			files.put("src/" + Path.of(file).getFileName(), read(file));
		}
		host.commit("main", 1, files, List.of());
		printFindings(host.run(ABAPLintFindingsSynchronizer.class, Map.of()).getFindings("abaplint-internal"));
	}
}
