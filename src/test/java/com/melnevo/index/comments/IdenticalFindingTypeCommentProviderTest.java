package com.melnevo.index.comments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.conqat.engine.commons.findings.location.TextRegionLocation;
import org.conqat.engine.index.shared.CommitDescriptor;
import org.conqat.engine.index.shared.IndexFinding;
import org.conqat.engine.index.shared.TrackedFinding;
import org.junit.jupiter.api.Test;

import com.melnevo.commons.links.MelnevoCommitLinkProvider;

/** Tests the review comment for several findings of one type. */
class IdenticalFindingTypeCommentProviderTest {

	/** Returns the comment provider for findings of the type with the message at the given lines (id = line). */
	private static IdenticalFindingTypeCommentProvider provider(String typeId, String message, Set<String> newIds,
			int... lines) {
		List<TrackedFinding> findings = new ArrayList<>();
		for (int line : lines) {
			// The finding id is the line number as a string, so newIds name the new findings by
			// their lines.
			findings.add(new TrackedFinding(String.valueOf(line), typeId, "group", message,
					new TextRegionLocation("A.java", "A.java", 0, 0, line, line)));
		}
		// Commit "main" at timestamp 5 shows up in every link as "t=main:5".
		CommitDescriptor commit = new CommitDescriptor("main", 5);
		return new IdenticalFindingTypeCommentProvider(new FindingsForReviewComment(findings, newIds), commit,
				new MelnevoCommitLinkProvider("http://h/", "p", commit));
	}

	/** A known type gets its intro, "[New]" for new findings and one link per finding in line order. */
	@Test
	void commentsKnownType() {
		// The lines are given out of order (12, 5, 9) so the test checks that links are sorted by
		// line. Only finding 12 is new, and that alone puts "[New]" in front.
		IdenticalFindingTypeCommentProvider provider = provider(
				IndexFinding.makeFindingTypeId("Code Anomalies", "Public class attribute"), "m", Set.of("12"), 12, 5,
				9);
		String link = "http://h/findings.html#details/p/?id=";
		String intro = "This file has 3 public attributes, which can be an indicator for poor encapsulation. You could "
				+ "resolve this by using getters and setters or by restricting the visibility, if possible.\n\n"
				+ "View in Melnevo:\n";
		// The plain text and the Markdown variants carry the same links; only the "[New]" emphasis
		// and the link syntax differ.
		assertEquals("[New] " + intro + "Line 5: " + link + "5&t=main:5\nLine 9: " + link + "9&t=main:5\nLine 12: "
				+ link + "12&t=main:5", provider.getText());
		assertEquals("**[New]** " + intro + "[Line 5](" + link + "5&t=main:5)\n[Line 9](" + link
				+ "9&t=main:5)\n[Line 12](" + link + "12&t=main:5)", provider.getMarkdownText());
	}

	/** An unknown type quotes the message literally, '%' included; old findings get no "[New]". */
	@Test
	void commentsUnknownTypeWithPercent() {
		// The message contains "%" and "%d" to check that it is inserted literally rather than
		// used as a format pattern.
		String text = provider("other", "100% %d duplicated", Set.of(), 2, 4).getText();
		assertTrue(text.startsWith(
				"This file contains 2 instances of: 100% %d duplicated\n\nView in Melnevo:\nLine 2: "), text);
	}
}
