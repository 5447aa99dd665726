package com.melnevo.index.findings.sonarlint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melnevo.index.configuration.tools.Rule;
import com.melnevo.index.configuration.tools.message.SonarLintMessageManager;

/** Tests the SonarLint rules extractor. */
class SonarLintRulesExtractorTest {

	/**
	 * With the example mapping, the tool writes the shipped rules file and prints one group mapping line per quality
	 * indicator; without arguments it fails with exit code 1.
	 */
	@Test
	void extractsRules(@TempDir Path directory) throws Exception {
		File output = directory.resolve("rules.json").toFile();
		PrintStream standardOutput = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush, so all printed text is in the buffer when main returns.
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
		try {
			SonarLintRulesExtractor.main(output.getPath(), "example/inputs/sonarlint-mapping.csv");
		} finally {
			// Restored in finally so a failure does not leave System.out redirected for later
			// tests.
			System.setOut(standardOutput);
		}
		// Extracting with the example mapping must reproduce the shipped rules file exactly.
		assertEquals(new String(SonarLintMessageManager.class.getResourceAsStream("sonarlint-rules.json")
				.readAllBytes(), StandardCharsets.UTF_8), Files.readString(output.toPath()));
		assertTrue(printed.toString(StandardCharsets.UTF_8)
				.contains("insertGroupMappings(\"Security\", \"Hard-Coded Credentials\");"));

		// Runs in its own JVM: exiting with code 1 in-process would end the test JVM.
		Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), SonarLintRulesExtractor.class.getName()).start();
		assertEquals("Tool expects an output file as parameter.",
				new String(process.getErrorStream().readAllBytes(), StandardCharsets.UTF_8).trim());
		assertEquals(1, process.waitFor());
	}

	/**
	 * CRITICAL/BLOCKER rules are RED, MAJOR ones YELLOW, others OFF; the group is the rule type and language; a mapping
	 * line (after the header, with six fields) sets YELLOW and its group.
	 */
	@Test
	void appliesRules(@TempDir Path directory) throws Exception {
		Map<String, String> rules = extract(Optional.empty());
		assertEquals("RED Vulnerability/Java JAVA", rules.get("java:S2068"));
		assertEquals("YELLOW Bug/Java JAVA", rules.get("java:S1656"));
		assertEquals("OFF Code Smell/Java JAVA", rules.get("java:S1135"));

		File mapping = directory.resolve("mapping.csv").toFile();
		// The header line is skipped though it names S1135; the S1181 line has only five fields
		// and is ignored, so S1181 keeps its defaults.
		Files.writeString(mapping.toPath(), "header;;TODO comments should be resolved (java:S1135);;Task Tags;Documentation\n"
				+ "k;t;TODO comments should be resolved (java:S1135);s;Task Tags;Documentation\n"
				+ "k;t;Throwable and Error should not be caught (java:S1181);s;Naming\n");
		rules = extract(Optional.of(mapping));
		// The fifth field becomes the group, and the severity YELLOW replaces OFF.
		assertEquals("YELLOW Task Tags JAVA", rules.get("java:S1135"));
		assertEquals("YELLOW Code Smell/Java JAVA", rules.get("java:S1181"));
		// Rules not in the mapping keep their defaults.
		assertEquals("RED Vulnerability/Java JAVA", rules.get("java:S2068"));
	}

	/** Returns "severity category language" of each extracted rule by id. */
	private static Map<String, String> extract(Optional<File> mapping) throws Exception {
		Map<String, String> rules = new HashMap<>();
		for (Rule rule : new ObjectMapper().readValue(SonarLintRulesExtractor.extractRulesJson(mapping), Rule[].class)) {
			rules.put(rule.id, rule.severity + " " + rule.category + " " + rule.language);
		}
		return rules;
	}
}
