import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for RA\u00cbX (raex.exe, a Windows-only analyzer), run by the script raex.exe next to it:
 * {@code raex.exe /out:<report> <file>...} reads the files and writes one warning per line to the report,
 * {@code <file>(<line>): warning <id>: <message>}. Rules: RX001 an empty catch block; RX002 a line longer than 120
 * characters.
 */
public class Raex {

	/** An empty catch block, with or without an exception declaration. */
	private static final Pattern EMPTY_CATCH = Pattern.compile("\\bcatch\\s*(\\([^)]*\\))?\\s*\\{\\s*\\}");

	/** The longest line without a warning. */
	private static final int MAX_LINE_LENGTH = 120;

	/** Analyzes the files and writes the report. */
	public static void main(String[] args) throws IOException {
		if (args.length == 0 || !args[0].startsWith("/out:")) {
			System.err.println("Usage: raex.exe /out:<report> <file>...");
			System.exit(2);
		}
		List<String> warnings = new ArrayList<>();
		for (int i = 1; i < args.length; i++) {
			String text = Files.readString(Path.of(args[i]), StandardCharsets.UTF_8);
			Matcher matcher = EMPTY_CATCH.matcher(text);
			while (matcher.find()) {
				warnings.add(warning(args[i], lineOf(text, matcher.start()), "RX001",
						"Empty catch block swallows the exception."));
			}
			String[] lines = text.split("\\R", -1);
			for (int line = 0; line < lines.length; line++) {
				if (lines[line].length() > MAX_LINE_LENGTH) {
					warnings.add(warning(args[i], line + 1, "RX002", "Line has " + lines[line].length()
							+ " characters, more than " + MAX_LINE_LENGTH + "."));
				}
			}
		}
		Files.write(Path.of(args[0].substring("/out:".length())), warnings, StandardCharsets.UTF_8);
	}

	/** Returns the line (1-based) of the offset in the text. */
	private static int lineOf(String text, int offset) {
		return (int) text.substring(0, offset).chars().filter(c -> c == '\n').count() + 1;
	}

	/** Returns a warning line of the report. */
	private static String warning(String file, int line, String id, String message) {
		return file + "(" + line + "): warning " + id + ": " + message;
	}
}
