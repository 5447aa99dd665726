package com.melnevo.index.repository.git.labeling;

import com.google.common.annotations.VisibleForTesting;
import com.melnevo.index.repository.git.CommitGraphNode;
import com.melnevo.index.repository.git.GitMainRepository;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Stack;
import java.util.function.Predicate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.conqat.engine.index.shared.RepositoryException;
import org.conqat.lib.commons.assertion.CCSMAssert;
import org.conqat.lib.commons.collections.CollectionUtils;
import org.conqat.lib.commons.collections.CounterSet;
import org.conqat.lib.commons.collections.ImmutablePair;
import org.conqat.lib.commons.collections.Pair;
import org.conqat.lib.commons.collections.PairList;
import org.conqat.lib.commons.collections.SetMap;
import org.conqat.lib.commons.collections.UnmodifiableList;
import org.conqat.lib.commons.string.StringUtils;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.RefDatabase;

/**
 * Tries to determine the most likely branch for each commit by checking all paths back to as many commits from known
 * branches as possible. This "most likely" is heavily dependent on the order in which the branches are studied and the
 * OPTIONAL explicit information from the index collection from previous runs.
 */
public class PathBuildingBranchLabeler implements IBranchLabeler {

	private static final Logger LOGGER = LogManager.getLogger();

	private static final Set<String> STRIPPED_PREFIXES = CollectionUtils.asHashSet("origin", "upstream", "remotes");

	private static final String GIT_REF = "refs/";

	private static final String GIT_REF_HEADS = GIT_REF + "heads/";

	private static final String GIT_REF_REMOTES = GIT_REF + "remotes/";

	/** Extra weight given to the first parent when choosing the path to label. */
	private static final int FIRST_PARENT_BONUS = 2;

	private final Map<String, String> branchNamesByCommitNameFromGitInfoIndex;
	private final Map<String, String> fixedCommitsToBranchName;
	private final Map<String, CommitGraphNode> nodesByName;
	private PairList<String, String> branchesWithHeadCommit;
	private final String defaultBranchName;
	private final Predicate<String> isBranchNameIncludedPredicate;
	private final GitMainRepository repository;

	public PathBuildingBranchLabeler(Map<String, String> branchNamesByCommitNameFromGitInfoIndex,
			Map<String, String> fixedCommitsToBranchName, Map<String, CommitGraphNode> nodesByName,
			String defaultBranchName, Predicate<String> isBranchNameIncludedPredicate, GitMainRepository repository) {
		this.branchNamesByCommitNameFromGitInfoIndex = branchNamesByCommitNameFromGitInfoIndex;
		this.fixedCommitsToBranchName = fixedCommitsToBranchName;
		this.nodesByName = nodesByName;
		this.defaultBranchName = defaultBranchName;
		this.isBranchNameIncludedPredicate = isBranchNameIncludedPredicate;
		this.repository = repository;

		// Mutates the caller's map: hints for excluded branches are dropped before any labeling.
		branchNamesByCommitNameFromGitInfoIndex.entrySet().removeIf(entry -> !isBranchNameIncluded(entry.getValue()));
	}

	@Override
	public void setBranchLabelsForCommits() throws RepositoryException {
		SetMap<CommitGraphNode, String> nodeToPossibleBranches = createEmptyNodeToPossibleBranchesMap();
		CounterSet<String> branchNameFrequency = new CounterSet<>();
		fillPossibleBranchNamesAndBranchFrequency(nodeToPossibleBranches, branchNameFrequency);
		setBranchesWithHeadCommit(extractBranchesWithHeadCommit(branchNameFrequency));
		doSetBranchLabelsForCommits(nodeToPossibleBranches, branchNameFrequency);
	}

	/** Test-only method to fix possible branches. */
	@VisibleForTesting
	/* package */ void forTestOnlySetBranchLabelsForCommits(PairList<String, String> branchesWithHeadCommit) {
		SetMap<CommitGraphNode, String> nodeToPossibleBranches = createEmptyNodeToPossibleBranchesMap();
		CounterSet<String> branchNameFrequency = new CounterSet<>();
		fillPossibleBranchNamesAndBranchFrequency(nodeToPossibleBranches, branchNameFrequency);
		setBranchesWithHeadCommit(branchesWithHeadCommit);
		doSetBranchLabelsForCommits(nodeToPossibleBranches, branchNameFrequency);
	}

	/**
	 * Excluded branches are filtered out, but the loop reads the unfiltered parameter, so the
	 * default branch's head commit loses any fixed user label even if it is excluded.
	 */
	private void setBranchesWithHeadCommit(PairList<String, String> branchesWithHeadCommit) {
		this.branchesWithHeadCommit = branchesWithHeadCommit.filter(
				(branchName, revision) -> isBranchNameIncluded(branchName));

		for (int i = 0; i < branchesWithHeadCommit.size(); i++) {
			if (defaultBranchName.equals(branchesWithHeadCommit.getFirst(i))) {
				fixedCommitsToBranchName.remove(branchesWithHeadCommit.getSecond(i));
			}
		}
	}

	private void doSetBranchLabelsForCommits(SetMap<CommitGraphNode, String> nodeToPossibleBranches,
			CounterSet<String> branchNameFrequency) {
		// Order matters: fixed labels are set first so path labeling cannot override them, then
		// branches with heads, then remaining hinted branches.
		fixBranchNamesForFixedNodes(nodeToPossibleBranches);
		labelBranchesWithHeadCommit(nodeToPossibleBranches, branchNameFrequency);
		labelUnknownNodesByBranchFrequency(nodeToPossibleBranches, branchNameFrequency);
		storeLabelsInGitIndex();
	}

	private void labelBranchesWithHeadCommit(SetMap<CommitGraphNode, String> nodeToPossibleBranches,
			CounterSet<String> branchNameFrequency) {
		// Branches are labeled by descending frequency, ties by name, because whichever branch
		// labels a commit first keeps it.
		Comparator<Pair<String, String>> compareByBranchFrequency = Comparator
				.comparing((Pair<String, String> pair) -> branchNameFrequency.getValue(pair.getFirst())).reversed()
				.thenComparing(ImmutablePair::getFirst);
		branchesWithHeadCommit.stream().sorted(compareByBranchFrequency)
				.forEach(pair -> labelBestPath(Collections.singleton(nodesByName.get(pair.getSecond())),
						pair.getFirst(), nodeToPossibleBranches));
	}

	private void labelUnknownNodesByBranchFrequency(SetMap<CommitGraphNode, String> nodeToPossibleBranches,
			CounterSet<String> branchNameFrequency) {
		SetMap<String, CommitGraphNode> startNodesByBranch = nodeToPossibleBranches.invert();
		// Branches with a head commit were labeled from their head already; only hint-only
		// branches remain, starting from their hinted nodes.
		branchesWithHeadCommit.forEach((branch, commit) -> startNodesByBranch.removeCollection(branch));
		Comparator<String> compareByBranchFrequency = Comparator.comparing(branchNameFrequency::getValue).reversed()
				.thenComparing(String::toString);
		startNodesByBranch.getKeys().stream().sorted(compareByBranchFrequency)
				.forEach(branch -> labelBestPath(startNodesByBranch.getCollection(branch), branch,
						nodeToPossibleBranches));
	}

	private void fillPossibleBranchNamesAndBranchFrequency(SetMap<CommitGraphNode, String> nodeToPossibleBranches,
			CounterSet<String> branchNameFrequency) {
		// The large fixed boost keeps the default branch first in every frequency ordering, so it
		// is labeled before all other branches.
		branchNameFrequency.inc(defaultBranchName, 1000000);

		// Labels already on nodes are turned into hints and cleared, so labeling restarts from
		// scratch while keeping earlier results as evidence.
		for (CommitGraphNode node : nodesByName.values()) {
			if (node.hasBranchNameSet()) {
				if (isBranchNameIncluded(node)) {
					nodeToPossibleBranches.add(node, node.getBranchName());
				}

				// reset invalid or previously labeled branch name, the following algorithm starts as if no branch name was set yet,
				// but instead if previously possible values are used
				node.setBranchName(null);
			}

			if (branchNamesByCommitNameFromGitInfoIndex.containsKey(node.getName())) {
				nodeToPossibleBranches.add(node, branchNamesByCommitNameFromGitInfoIndex.get(node.getName()));
			}

			Optional<String> branchName = MergeMessageParser.tryToGetBranchNameFromMergeMessage(node, this);
			if (branchName.isPresent()) {
				nodeToPossibleBranches.add(node, branchName.get());
				branchNameFrequency.inc(branchName.get());
			}

			extractPossibleBranchNameAndBranchFrequencyFromCommitMessage(node, nodeToPossibleBranches,
					branchNameFrequency);
		}

		// Fixed commits count toward frequency only when the commit is in the graph; unknown
		// commit names are ignored.
		for (Map.Entry<String, String> entry : fixedCommitsToBranchName.entrySet()) {
			CommitGraphNode node = nodesByName.get(entry.getKey());
			if (node == null) {
				continue;
			}

			branchNameFrequency.inc(entry.getValue());
		}
	}

	private void fixBranchNamesForFixedNodes(SetMap<CommitGraphNode, String> nodeToPossibleBranches) {
		for (Map.Entry<String, String> entry : fixedCommitsToBranchName.entrySet()) {
			CommitGraphNode node = nodesByName.get(entry.getKey());
			if (node == null) {
				continue;
			}

			// Any hints on a fixed node are replaced by the single fixed branch name.
			Set<String> branchNames = nodeToPossibleBranches.getCollectionOrEmpty(node);
			branchNames.clear();
			String branchName = entry.getValue();
			node.setBranchName(branchName);
			branchNames.add(branchName);
		}
	}

	/**
	 * The algorithm is very sensitive to which branches are considered for labeling in the first place. If we analyze
	 * too many branches should prevent correct labeling of the default branch. Therefore, any excluded branch is
	 * removed from the set of possible branch names that we derive from the repository.
	 */
	private boolean isBranchNameIncluded(String branchName) {
		return isBranchNameIncludedPredicate.test(branchName);
	}

	private boolean isBranchNameIncluded(CommitGraphNode node) {
		return isBranchNameIncluded(node.getBranchName());
	}

	/**
	 * Tries to extract a possible branch from the commit's commit message. If successful the particular part of the
	 * commit message and the actual branch is recorded as branch/commit association.
	 */
	private void extractPossibleBranchNameAndBranchFrequencyFromCommitMessage(CommitGraphNode node,
			SetMap<CommitGraphNode, String> nodeToPossibleBranches, CounterSet<String> branchNameFrequency) {
		Pair<Optional<String>, Optional<String>> firstAndSecondParentBranchNames = MergeMessageParser
				.tryToExtractParentsFromMergeMessage(node, this);

		if (firstAndSecondParentBranchNames.getFirst().isPresent()) {
			String firstParentBranchName = firstAndSecondParentBranchNames.getFirst().get();
			if (isBranchNameIncluded(firstParentBranchName)) {
				branchNameFrequency.inc(firstParentBranchName);
				nodeToPossibleBranches.add(node, firstParentBranchName);
				// The first parent also gets the first-parent branch name, if one exists.
				if (node.getFirstParent() != null) {
					nodeToPossibleBranches.add(node.getFirstParent(), firstParentBranchName);
				}
			}
		}
		if (firstAndSecondParentBranchNames.getSecond().isPresent()) {
			String secondParentBranchName = firstAndSecondParentBranchNames.getSecond().get();
			if (isBranchNameIncluded(secondParentBranchName)) {
				branchNameFrequency.inc(secondParentBranchName);
				UnmodifiableList<CommitGraphNode> parents = node.getParents();
				// The second-parent name applies to every parent after the first, covering octopus
				// merges.
				for (int i = 1; i < parents.size(); i++) {
					nodeToPossibleBranches.add(parents.get(i), secondParentBranchName);
				}
			}
		}
	}

	private void labelBestPath(Collection<CommitGraphNode> possibleStartNodes, String branchName,
			SetMap<CommitGraphNode, String> nodeToPossibleBranches) {
		List<CommitGraphNode> unlabeledStartNodes = determineUnlabeledStartNodes(possibleStartNodes, branchName);
		if (unlabeledStartNodes.isEmpty()) {
			return;
		}

		// Identity maps match graph nodes by reference, not by equals.
		Map<CommitGraphNode, Integer> nodeToWeight = new IdentityHashMap<>();
		Stack<CommitGraphNode> nodesToProcess = new Stack<>();
		nodesToProcess.addAll(unlabeledStartNodes);
		while (!nodesToProcess.isEmpty()) {
			CommitGraphNode nextNode = nodesToProcess.pop();
			// A node is weighted only after all of its eligible parents, so each node is pushed
			// back once before its parents and finishes on a later pop; a node already weighted is
			// skipped.
			if (nodeToWeight.containsKey(nextNode)) {
				continue;
			}

			boolean repushed = false;
			for (CommitGraphNode parent : nextNode.getParents()) {
				if (parent.hasDifferentBranchNameSet(branchName)) {
					// already labeled, do not expand to avoid overriding labels
					continue;
				}

				if (nodeToWeight.containsKey(parent)) {
					// already weighted, no need to process again
					continue;
				}

				if (!repushed) {
					// process this node again once its parents are weighted
					nodesToProcess.push(nextNode);
					repushed = true;
				}
				nodesToProcess.push(parent);
			}

			if (!repushed) {
				// Reached only when every eligible parent already has a weight, so the parent
				// lookups in the weight computation never see a missing entry.
				determineAndStoreBestWeightPath(nextNode, branchName,
						nodeToPossibleBranches.getCollectionOrEmpty(nextNode), nodeToWeight);
			}
		}

		// Of the unlabeled start nodes, the one whose path has the highest accumulated weight is
		// labeled from.
		labelBestPath(determineBestStartNode(branchName, unlabeledStartNodes, nodeToWeight), branchName, nodeToWeight);
	}

	private static List<CommitGraphNode> determineUnlabeledStartNodes(Collection<CommitGraphNode> possibleStartNodes,
			String branchName) {
		if (CollectionUtils.isNullOrEmpty(possibleStartNodes)) {
			LOGGER.error("Encountered empty set of possible start nodes for branch '" + branchName + "' during branch "
					+ "labeling phase. This will prevent analysis of the branch.");
			return Collections.emptyList();
		}

		// Nodes labeled for another branch are dropped; nodes unlabeled or labeled for this branch
		// remain.
		return CollectionUtils.filter(possibleStartNodes, node -> !node.hasDifferentBranchNameSet(branchName));
	}

	private static CommitGraphNode determineBestStartNode(String branchName,
			List<CommitGraphNode> unlabeledStartNodes, Map<CommitGraphNode, Integer> nodeToWeight) throws AssertionError {
		Optional<CommitGraphNode> possibleStartNode =
				unlabeledStartNodes.stream().max(Comparator.comparing(nodeToWeight::get));
		// Cannot be empty because the caller returns early for an empty start list.
		if (!possibleStartNode.isPresent()) {
			CCSMAssert
					.fail("Possible start node for branch '" + branchName + "' must exist for non-empty set of possible"
							+ " start node candidates: " + unlabeledStartNodes);
		}
		return possibleStartNode.get();
	}

	private void determineAndStoreBestWeightPath(CommitGraphNode node, String branchName,
			Set<String> possibleBranches, Map<CommitGraphNode, Integer> nodeToWeight) {
		// Take maximum of paths to parent. Default is 0 (if there is no parent at all), or a negative value to prevent
		// merging the paths of parent nodes that have already been labeled in the current run (to prevent merging much
		// parts of unrelated paths when new paths are added).
		int bestParentWeight = node.getParents().stream()
				.filter(n -> !n.hasDifferentBranchNameSet(branchName))
				.mapToInt(nodeToWeight::get)
				.max().orElse(0);

		CommitGraphNode firstParent = node.getFirstParent();
		if (firstParent != null && !firstParent.hasDifferentBranchNameSet(branchName) && node.getParents().size() > 1) {
			// give some extra weight for choosing the first parent, because it is normally how we like to see the
			// branch display in the UI
			bestParentWeight = Math.max(bestParentWeight, FIRST_PARENT_BONUS + nodeToWeight.get(firstParent));
		}

		int ownWeight = determineNodeWeight(node, branchName, possibleBranches);

		// A negative parent sum is clamped to 0, so a path through conflicting commits never drags
		// down this node; only its own weight can be negative.
		int bestPathWeight = ownWeight + Math.max(0, bestParentWeight);
		nodeToWeight.put(node, bestPathWeight);
	}

	/**
	 * Weights by evidence: fixed 30, stored index label 20, a matching hint 10, no hint 1, and -20
	 * when hints name only other branches.
	 */
	private int determineNodeWeight(CommitGraphNode node, String branchName, Set<String> possibleBranches) {

		// user defined branch names have highest precedence
		if (fixedCommitsToBranchName.containsKey(node.getName())) {
			return 30;
		}

		// extracted branch names (from index) have medium precedence
		if (branchName.equals(branchNamesByCommitNameFromGitInfoIndex.get(node.getName()))) {
			return 20;
		}

		// merge commit message or ref label has correct branch name
		if (possibleBranches.contains(branchName)) {
			return 10;
		}

		// if we could not extract any information yet, keep extending the path, but still at low priority
		if (possibleBranches.isEmpty()) {
			return 1;
		}

		// Should prevent crossovers to other branches, whenever we need to merge a path into already labeled paths.
		return -20;
	}

	private static void labelBestPath(CommitGraphNode node, String branchName, Map<CommitGraphNode, Integer> nodeToWeight) {
		CommitGraphNode nodeToLabelNext = node;
		// Labels along the chosen path until a node that already has any label, so earlier,
		// higher-priority branches are never overwritten.
		while (!nodeToLabelNext.hasBranchNameSet()) {
			nodeToLabelNext.setBranchName(branchName);

			Optional<CommitGraphNode> bestWeightParent =
					nodeToLabelNext.getParents().stream()
							.filter(parent -> !parent.hasDifferentBranchNameSet(branchName))
							.max(Comparator.comparingInt(nodeToWeight::get));
			// Stops at a parent whose best path is zero or negative, so labels never extend into
			// paths that only cross other branches' commits.
			if (!bestWeightParent.isPresent() || nodeToWeight.get(bestWeightParent.get()) <= 0) {
				return;
			}

			// The first parent is kept unless it carries another branch's label or a different
			// parent beats it by more than FIRST_PARENT_BONUS, e.g. first parent 5 vs other 8:
			// 5+2=7<8, so the walk follows the other parent.
			if (nodeToLabelNext.getFirstParent().hasDifferentBranchNameSet(branchName) ||
					FIRST_PARENT_BONUS + nodeToWeight.get(nodeToLabelNext.getFirstParent()) < nodeToWeight.get(bestWeightParent.get())) {
				nodeToLabelNext = bestWeightParent.get();
			} else {
				nodeToLabelNext = nodeToLabelNext.getFirstParent();
			}
		}
	}

	/** Extracts the latest commit for each branch, mapped by branch name. */
	public PairList<String, String> extractBranchesWithHeadCommit() throws RepositoryException {
		CounterSet<String> branchNameFrequency = new CounterSet<>();
		fillPossibleBranchNamesAndBranchFrequency(createEmptyNodeToPossibleBranchesMap(), branchNameFrequency);
		return extractBranchesWithHeadCommit(branchNameFrequency);
	}

	private static SetMap<CommitGraphNode, String> createEmptyNodeToPossibleBranchesMap() {
		SetMap<CommitGraphNode, String> nodeToPossibleBranches = new SetMap<CommitGraphNode, String>() {
			@Override
			protected Map<CommitGraphNode, Set<String>> createUnderlyingMap() {
				return new IdentityHashMap<>();
			}
		};
		return nodeToPossibleBranches;
	}

	private PairList<String, String> extractBranchesWithHeadCommit(CounterSet<String> branchNameFrequency)
			throws RepositoryException {
		Set<String> usedHeadCommits = new HashSet<>();
		PairList<String, String> branchesWithHeadCommit = new PairList<>();

		// Symbolic refs are skipped since they only alias another ref.
		List<Ref> branchRefs = CollectionUtils.filter(repository.getAllBranches(), branch -> !branch.isSymbolic());
		// Sorting first means that when several branches point to the same commit, the most
		// frequent one keeps it.
		branchRefs.sort(createBranchComparator(branchNameFrequency));
		for (Ref branchRef : branchRefs) {
			RefPeelResult peelResult = peelBranchRef(branchRef);
			if (peelResult == null) {
				continue;
			}

			if (usedHeadCommits.contains(peelResult.commitName)) {
				LOGGER.debug("Branch ref '" + branchRef + "' references the same commit ("
						+ peelResult.commitName + ") as one that is already known. Skipping...");
				continue;
			}

			branchesWithHeadCommit.add(determineBranchName(peelResult.peeledBranchRef), peelResult.commitName);
			usedHeadCommits.add(peelResult.commitName);
		}
		return branchesWithHeadCommit;
	}

	private RefPeelResult peelBranchRef(Ref branchRef) {
		Ref peeledBranchRef = branchRef;
		try {
			String referencedCommitName = peeledBranchRef.getTarget().getObjectId().getName();
			RefDatabase refDatabase = repository.getRepository().getRefDatabase();
			// Peels repeatedly, e.g. through annotated tags, until the peeled id no longer changes
			// or nothing is left to peel.
			while ((peeledBranchRef = refDatabase.peel(peeledBranchRef)).getPeeledObjectId() != null) {
				String peeledCommitName = peeledBranchRef.getPeeledObjectId().getName();
				if (peeledCommitName.equals(referencedCommitName)) {
					break;
				}
				referencedCommitName = peeledCommitName;
			}
			return new RefPeelResult(referencedCommitName, peeledBranchRef);
		} catch (IOException e) {
			LOGGER.error("Unable to access Git ref or object space for " + peeledBranchRef + "."
					+ " Skipping ref: " + peeledBranchRef, e);
			// A null result makes the caller skip this ref instead of failing the whole
			// extraction.
			return null;
		}
	}

	private static Comparator<? super Ref> createBranchComparator(CounterSet<String> branchNameFrequency) {
		return (ref1, ref2) -> {
			String branch1 = determineBranchName(ref1);
			int frequency1 = branchNameFrequency.getValue(branch1);

			String branch2 = determineBranchName(ref2);
			int frequency2 = branchNameFrequency.getValue(branch2);

			if (frequency1 != frequency2) {
				// we favor based on the branch name frequencies and make it descending
				return Integer.compare(frequency2, frequency1);
			}

			// Equal frequencies fall back to name order, so the result does not depend on ref
			// enumeration order.
			return branch1.compareTo(branch2);
		};
	}

	private static class RefPeelResult {
		private final String commitName;
		private final Ref peeledBranchRef;

		private RefPeelResult(String commitName, Ref peeledBranchRef) {
			this.commitName = commitName;
			this.peeledBranchRef = peeledBranchRef;
		}
	}

	private static String determineBranchName(Ref branch) {
		String name = branch.getName();
		// "refs/heads/x" becomes "x", while "refs/remotes/origin/x" keeps "remotes/origin/x";
		// other refs use their last path segment.
		if (name.startsWith(GIT_REF_HEADS)) {
			return StringUtils.stripPrefix(name, GIT_REF_HEADS);
		}
		if (name.startsWith(GIT_REF_REMOTES)) {
			return StringUtils.stripPrefix(name, GIT_REF);
		}

		// use the last part as branch name
		return StringUtils.getLastPart(branch.getName(), '/');
	}

	/** Moves labels from the nodes to the {@link #branchNamesByCommitNameFromGitInfoIndex}. */
	private void storeLabelsInGitIndex() {
		// The index map is replaced by exactly the labels present now; unlabeled commits lose
		// earlier entries.
		branchNamesByCommitNameFromGitInfoIndex.clear();
		nodesByName.values().stream().filter(CommitGraphNode::hasBranchNameSet)
				.forEach(node -> branchNamesByCommitNameFromGitInfoIndex.put(node.getName(), node.getBranchName()));
	}

	@Override
	public String lookupBranchName(String branchName) {
		// Leading "origin", "upstream" and "remotes" segments are stripped repeatedly, e.g.
		// "remotes/origin/main" becomes "main"; other prefixes are kept.
		int slashIndex = branchName.indexOf('/');
		if (slashIndex < 0) {
			return branchName;
		}

		String prefix = branchName.substring(0, slashIndex);
		if (STRIPPED_PREFIXES.contains(prefix)) {
			return lookupBranchName(branchName.substring(slashIndex + 1));
		}

		return branchName;
	}

}
