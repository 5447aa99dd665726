package com.melnevo.index.testcoverage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.conqat.engine.index.shared.TokenElementInfo;
import org.junit.jupiter.api.Test;

import eu.cqse.check.framework.scanner.ELanguage;

/** Tests the counting of MC/DC coverable elements. */
class McDcCoverableAnalyzerTest {

	/** Returns the coverable count of the source. */
	private static int count(ELanguage language, String source) throws Exception {
		return new McDcCoverableAnalyzer().analyze(new TokenElementInfo("f", language, source)).getCoverableCount();
	}

	/** Each condition of an if, while or for decision counts once; comments, strings and directives don't. */
	@Test
	void countsConditionsOfDecisions() throws Exception {
		// Three conditions: a, f(b) and c. The call's parentheses do not end the decision.
		assertEquals(3, count(ELanguage.CPP, "if (a && (f(b) || c)) x();"));
		assertEquals(2, count(ELanguage.CPP, "for (i = 0; i < n && ok(i); i++) {}"));
		// An empty for condition and a range-based for have no conditions to count.
		assertEquals(0, count(ELanguage.CPP, "for (;;) {} for (auto x : xs) {}"));
		// The do-while condition counts, and while (1) counts as one condition.
		assertEquals(2, count(ELanguage.CPP, "do { x++; } while (x < 3);\nwhile (1) {}"));
		assertEquals(1, count(ELanguage.CPP, "#if A && B\n// if (a && b)\n/* while (c || d) */\n"
				+ "s = \"if (e && f)\"; if (c == '(') {}"));
		// For Java nothing is counted.
		assertEquals(0, count(ELanguage.JAVA, "if (a && b) {}"));
	}
}
