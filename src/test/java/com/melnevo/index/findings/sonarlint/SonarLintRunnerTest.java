package com.melnevo.index.findings.sonarlint;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;

import org.conqat.engine.commons.findings.location.ElementLocation;
import org.conqat.engine.commons.findings.location.TextRegionLocation;
import org.conqat.engine.index.shared.IndexFinding;
import org.conqat.lib.commons.collections.ListMap;
import org.junit.jupiter.api.Test;
import org.sonarsource.sonarlint.core.client.api.common.analysis.ClientInputFile;
import org.sonarsource.sonarlint.core.client.api.common.analysis.Issue;

import com.melnevo.example.Host;
import com.melnevo.index.configuration.tools.SonarLintConfiguration;

/** Tests the SonarLint step through the host and the trigger of its configuration. */
class SonarLintRunnerTest {

	/** Commits a file at the path writing to standard output on line 3, runs the trigger, returns the step. */
	private static SonarLintRunner run(String path) throws Exception {
		Host host = new Host();
		host.commit("main", 1, Map.of(path, "class A {\n\tvoid run() {\n\t\tSystem.out.println(1);\n\t}\n}\n"),
				List.of());
		// The SonarLint configuration's first trigger is the SonarLint step.
		return (SonarLintRunner) host.run(host.configureProject(new SonarLintConfiguration()).getTriggers().get(0));
	}

	/** The match on line 3 (columns 2 to 13 of the line starting at 24) is the one finding, in "sonarlint". */
	@Test
	void runsSonarLint() throws Exception {
		ListMap<String, IndexFinding> findings = run("src/A.java").getFindings("sonarlint");

		assertEquals(List.of("src/A.java"), List.copyOf(findings.getKeys()));
		IndexFinding finding = findings.getCollection("src/A.java").get(0);
		assertEquals(1, findings.getCollection("src/A.java").size());
		assertEquals("java:S106", finding.getTypeId());
		TextRegionLocation location = (TextRegionLocation) finding.getLocation();
		assertEquals(List.of(26, 37, 3, 3), List.of(location.getRawStartOffset(), location.getRawEndOffset(),
				location.getRawStartLine(), location.getRawEndLine()));
	}

	/** The Java rules leave a file of another language alone. */
	@Test
	void skipsOtherLanguages() throws Exception {
		// No key at all, not a key with an empty list.
		assertEquals(List.of(), List.copyOf(run("src/a.txt").getFindings("sonarlint").getKeys()));
	}

	/** An issue without a start line covers the whole file; one for a file outside the input is dropped. */
	@Test
	void mapsIssueLocations() throws Exception {
		SonarLintRunner runner = run("src/A.java");
		// handleIssue is private; reflection feeds it issues the engine would not produce for this
		// file.
		Method handleIssue = SonarLintRunner.class.getDeclaredMethod("handleIssue", Issue.class);
		handleIssue.setAccessible(true);
		// A.java already holds the finding from the run, so this whole-file finding is at index 1.
		handleIssue.invoke(runner, wholeFileIssue("src/A.java"));
		// src/Other.java was never committed, so this issue is dropped and adds no key.
		handleIssue.invoke(runner, wholeFileIssue("src/Other.java"));

		ListMap<String, IndexFinding> findings = runner.getFindings("sonarlint");
		assertEquals(List.of("src/A.java"), List.copyOf(findings.getKeys()));
		ElementLocation location = findings.getCollection("src/A.java").get(1).getLocation();
		// The exact class is compared, so a subclass of ElementLocation fails here.
		assertEquals(ElementLocation.class, location.getClass());
		assertEquals("src/A.java", location.getUniformPath());
	}

	/** Returns an issue of rule "java:S1" without a line for the file of the path. */
	private static Issue wholeFileIssue(String path) {
		ClientInputFile file = (ClientInputFile) Proxy.newProxyInstance(ClientInputFile.class.getClassLoader(),
				new Class<?>[] { ClientInputFile.class }, (proxy, method, arguments) -> path);
		return (Issue) Proxy.newProxyInstance(Issue.class.getClassLoader(), new Class<?>[] { Issue.class },
				(proxy, method, arguments) -> {
					switch (method.getName()) {
					case "getInputFile":
						return file;
					case "getRuleKey":
						return "java:S1";
					case "getMessage":
						return "whole file";
					default:
						// Null start line and other fields make the issue cover the whole file; a
						// method returning a primitive would fail on this null.
						return null;
					}
				});
	}
}
