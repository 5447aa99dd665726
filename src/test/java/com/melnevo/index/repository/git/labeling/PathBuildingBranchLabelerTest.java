/*
 * Builds a small Git repository with JGit in a fresh temporary directory, lets the host turn it
 * into a commit graph keyed by commit name, and runs a PathBuildingBranchLabeler over that graph
 * to check the branch name written into each node. The label helper rebuilds the graph and the
 * labeler on every call and keeps both in fields, so later calls such as
 * extractBranchesWithHeadCommit see the last run. The tests cover how the hint map is refilled,
 * how fixed labels and the inclusion predicate take precedence, how branches with heads are
 * listed, and how branch names are read out of merge messages.
 */
package com.melnevo.index.repository.git.labeling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import org.conqat.lib.commons.collections.Pair;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.MergeCommand.FastForwardMode;
import org.eclipse.jgit.lib.RefUpdate;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.melnevo.example.Host;
import com.melnevo.index.repository.git.CommitGraphNode;
import com.melnevo.index.repository.git.GitMainRepository;

/** Tests the {@link PathBuildingBranchLabeler} on a Git repository: main c1-c2-c3-m, feature f1-f2 from c2 into m. */
class PathBuildingBranchLabelerTest {

	/**
	 * JUnit injects a new empty directory for each test, so every test starts from the same six
	 * commits.
	 */
	@TempDir
	Path dir;

	private Git git;

	/** Commit names by message (the merge is "m"). */
	private final Map<String, String> shas = new HashMap<>();

	/**
	 * Set by label and keyed by commit name, since label looks each name up here.
	 */
	private Map<String, CommitGraphNode> nodes;

	/**
	 * Holds the labeler of the last label call; the merge message test replaces it with one built
	 * on an empty graph.
	 */
	private PathBuildingBranchLabeler labeler;

	@BeforeEach
	void createRepository() throws Exception {
		// The initial branch is set to "main" because the labeler below is given "main" as its
		// default branch.
		git = Git.init().setDirectory(dir.toFile()).setInitialBranch("main").call();
		commit("c1");
		commit("c2");
		// The feature branch starts at c2, so f1 and f2 sit only on feature until the merge.
		git.checkout().setCreateBranch(true).setName("feature").call();
		commit("f1");
		commit("f2");
		git.checkout().setName("main").call();
		commit("c3");
		// NO_FF forces a real merge commit with c3 and f2 as parents; its name comes from the
		// merge result's new head.
		shas.put("m", git.merge().include(git.getRepository().resolve("feature")).setFastForward(FastForwardMode.NO_FF)
				.setMessage("Merge branch 'feature' into main").call().getNewHead().name());
	}

	private void commit(String message) throws Exception {
		// The commits change no files, so empty commits are allowed explicitly.
		shas.put(message, git.commit().setMessage(message).setAllowEmpty(true).call().name());
	}

	/** Labels the commit graph the host builds; returns the labels by commit message. */
	private Map<String, String> label(Map<String, String> hints, Map<String, String> fixed, Predicate<String> included)
			throws Exception {
		GitMainRepository repository = new GitMainRepository(git.getRepository());
		nodes = new Host().commitGraph(repository);
		// The arguments are the hint map, the fixed labels, the graph nodes, the default branch,
		// the branch filter and the repository whose refs are read.
		labeler = new PathBuildingBranchLabeler(hints, fixed, nodes, "main", included, repository);
		labeler.setBranchLabelsForCommits();
		Map<String, String> labels = new HashMap<>();
		shas.forEach((message, sha) -> labels.put(message, nodes.get(sha).getBranchName()));
		return labels;
	}

	@Test
	void labelsEveryCommitAndRefillsTheIndexMap() throws Exception {
		// The entry matches none of the repository's commits; the equality check below shows it
		// removed, so the labeler refills the given map in place.
		Map<String, String> hints = new HashMap<>(Map.of("0000", "old"));
		Map<String, String> labels = label(hints, new HashMap<>(), branch -> true);
		assertEquals(Map.of("c1", "main", "c2", "main", "c3", "main", "m", "main", "f1", "feature", "f2", "feature"),
				labels);
		Map<String, String> expected = new HashMap<>();
		labels.forEach((message, branch) -> expected.put(shas.get(message), branch));
		assertEquals(expected, hints);
	}

	@Test
	void listsBranchesWithHeadsDefaultFirstWithoutDuplicates() throws Exception {
		// The branch "copy" shares its head f2 with feature and does not appear in the expected
		// list, which shows that duplicate heads are dropped.
		git.branchCreate().setName("copy").setStartPoint("feature").call();
		git.branchCreate().setName("a-side").setStartPoint(shas.get("c1")).call();
		RefUpdate remote = git.getRepository().updateRef("refs/remotes/origin/topic");
		remote.setNewObjectId(git.getRepository().resolve(shas.get("c3")));
		// Writes the remote-tracking ref; its name appears in the list without its "refs/" prefix.
		remote.update();
		label(new HashMap<>(), new HashMap<>(), branch -> true);
		assertEquals("[(main," + shas.get("m") + "), (feature," + shas.get("f2") + "), (a-side," + shas.get("c1")
				+ "), (remotes/origin/topic," + shas.get("c3") + ")]", labeler.extractBranchesWithHeadCommit().toString());
	}

	@Test
	void fixedLabelsWinAndExcludedBranchesAreNeverUsed() throws Exception {
		// a fixed label on the default branch's head is dropped
		Map<String, String> labels = label(new HashMap<>(), new HashMap<>(Map.of(shas.get("c3"), "hotfix", shas.get("m"),
				"hotfix")), branch -> true);
		assertEquals("hotfix", labels.get("c3"));
		assertEquals("main", labels.get("m"));

		// The hint names feature, but the predicate excludes both main and feature, so f1 and f2
		// get no label at all.
		Map<String, String> hints = new HashMap<>(Map.of(shas.get("f1"), "feature"));
		labels = label(hints, new HashMap<>(), branch -> !Set.of("main", "feature").contains(branch));
		assertNull(labels.get("f1"));
		assertNull(labels.get("f2"));
	}

	@Test
	void branchNamesFromMergeMessagesLoseRemotePrefixes() {
		// Name lookup and message parsing need neither graph nodes nor a repository, so an empty
		// map and null are enough.
		labeler = new PathBuildingBranchLabeler(new HashMap<>(), new HashMap<>(), Map.of(), "main", branch -> true, null);
		assertEquals("main", labeler.lookupBranchName("remotes/origin/main"));
		// Only the leading "upstream/" is removed, so a later "origin" segment stays in the name.
		assertEquals("feature/origin", labeler.lookupBranchName("upstream/feature/origin"));

		CommitGraphNode parent = new CommitGraphNode("p", "", List.of());
		// The pair holds the target and the source branch: "into origin/main" gives main, and the
		// remote-tracking source gives feature.
		assertEquals(new Pair<>(Optional.of("main"), Optional.of("feature")), parse(
				"Merge remote-tracking branch 'remotes/origin/feature' into origin/main\n\nText", parent, parent));
		assertEquals(new Pair<>(Optional.empty(), Optional.of("feature")),
				parse("Merge pull request #1 from x/feature", parent, parent));
		// A node with only one parent yields neither name, although the message is a merge
		// message.
		assertEquals(new Pair<>(Optional.empty(), Optional.empty()), parse("Merge branch 'feature' into main", parent));
		assertEquals(Optional.of("main"), MergeMessageParser.tryToGetBranchNameFromMergeMessage(
				new CommitGraphNode("m", "Merge branch 'feature' into main", List.of(parent, parent)), labeler));
	}

	/**
	 * Wraps the message in a commit node named "m" with the given parents and parses it with the
	 * current labeler.
	 */
	private Pair<Optional<String>, Optional<String>> parse(String message, CommitGraphNode... parents) {
		return MergeMessageParser.tryToExtractParentsFromMergeMessage(new CommitGraphNode("m", message, List.of(parents)),
				labeler);
	}
}
