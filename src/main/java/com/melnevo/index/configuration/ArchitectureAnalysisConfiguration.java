/*
 * Configures the architecture conformance analysis for a project. configureProject first creates
 * the dependency, architecture and upload indexes. It then registers the dependency, architecture,
 * upload-cleanup, external-upload and ABAP triggers, followed by the metric triggers, and finally
 * adds the two finding types to the findings schema under one group. The two @ConfigExposed
 * booleans feed block parameters of the dependency trigger and options of the analysis group.
 * registerQualityIndicators always registers this configuration, but it publishes the group and
 * the "Architecture" quality indicator only when a configured language is in SUPPORTED_LANGUAGES.
 */
package com.melnevo.index.configuration;

import com.melnevo.index.architecture.ArchitectureAssessmentIndex;
import com.melnevo.index.architecture.ArchitectureFindingsCleaner;
import com.melnevo.index.architecture.ArchitectureMetricsMappingIndexSynchronizer;
import com.melnevo.index.architecture.ArchitectureReferenceContentSynchronizer;
import com.melnevo.index.architecture.ArchitectureReferenceDependenciesSynchronizer;
import com.melnevo.index.architecture.ArchitectureReferenceIndex;
import com.melnevo.index.architecture.IndexBasedArchitectureAnalysis;
import com.melnevo.index.architecture.external.ArchitectureUploadStateCleanupTrigger;
import com.melnevo.index.architecture.external.ExternalArchitectureUploadChangeRetriever;
import com.melnevo.index.architecture.external.ExternalArchitectureUploadPersister;
import com.melnevo.index.external.update.ExternalUploadChangeRetrieverBase;

import eu.cqse.check.framework.core.EFindingEnablement;
import eu.cqse.check.framework.scanner.ELanguage;

import java.util.EnumSet;
import java.util.Set;

import org.conqat.engine.index.configuration.ConfigurationTemplate;
import org.conqat.engine.index.configuration.ProjectConfigurationException;
import org.conqat.engine.index.configuration.model.AnalysisConfigurationBase;
import org.conqat.engine.index.configuration.model.AnalysisGroupDescriptor;
import org.conqat.engine.index.configuration.model.ConfigExposed;
import org.conqat.engine.index.configuration.model.EAnalysisTool;
import org.conqat.engine.index.configuration.model.FindingDescriptor;
import org.conqat.engine.index.configuration.model.QualityIndicatorTemplate;
import org.conqat.engine.index.configuration.project.ProjectCreationProxy;
import org.conqat.engine.index.configuration.project.TriggerBuilder;
import org.conqat.engine.index.core.trigger.ESchedulingParameter;
import org.conqat.engine.index.core.trigger.ETriggerConcurrency;
import org.conqat.engine.index.dependencies.DependencyListIndex;
import org.conqat.engine.index.dependencies.DependencySynchronizer;
import org.conqat.engine.index.dependencies.ProjectModuleIndex;
import org.conqat.engine.index.dependencies.ProjectModuleIndexSynchronizer;
import org.conqat.engine.index.dependencies.TypeDependencyIndex;
import org.conqat.engine.index.dependencies.TypeIndexSynchronizer;
import org.conqat.engine.index.dependencies.VariableWriteDependencyIndex;
import org.conqat.engine.index.dependencies.abap.AbapThirdPartyPathsIndex;
import org.conqat.engine.index.dependencies.abap.AbapThirdPartyPathsSynchronizer;
import org.conqat.engine.index.repository.RepositoryChangeIndex;
import org.conqat.engine.index.repository.committree.CommitTreeIndex;
import org.conqat.engine.index.resource.metrics.architecture.ArchitectureMetricsIndexSynchronizer;
import org.conqat.engine.index.run.progress.EAnalysisState;
import org.conqat.lib.commons.collections.CollectionUtils;

/**
 * Project configuration for the "Architecture Conformance" quality indicator. Analyzes static dependencies, allows to
 * define architecture models and dependency policies, and reports dependency policy violations.
 */
@SuppressWarnings("restriction")
public class ArchitectureAnalysisConfiguration extends AnalysisConfigurationBase {

	/**
	 * Instance name of the RepositoryChangeIndex created in createIndexes, which keeps it apart
	 * from other indexes of that class.
	 */
	public static final String EXTERNAL_ARCHITECTURE_UPLOAD_CHANGES_INDEX = "external-architecture-upload-changes";

	/**
	 * Instance name of the CommitTreeIndex created in createIndexes.
	 */
	public static final String EXTERNAL_ARCHITECTURE_COMMIT_TREE_INDEX = "external-architecture-commit-tree";

	/**
	 * Group name used both for the findings schema entries and for the analysis group and quality
	 * indicator.
	 */
	public static final String ARCHITECTURE_CONFORMANCE_GROUP = "Architecture Conformance";

	/**
	 * Used as the language set of both finding descriptors and as the filter in
	 * registerQualityIndicators.
	 */
	public static final EnumSet<ELanguage> SUPPORTED_LANGUAGES = EnumSet.of(ELanguage.JAVA, ELanguage.CS, ELanguage.ABAP,
			ELanguage.ABAP_DDIC, ELanguage.XML, ELanguage.CPP, ELanguage.JAVASCRIPT, ELanguage.MATLAB,
			ELanguage.PHP, ELanguage.HANA_VIEW, ELanguage.IEC61131, ELanguage.PYTHON, ELanguage.SIMULINK);

	/* Configuration options */

	@ConfigExposed(name = "Include 3rd-party dependencies", description = "Whether to consider dependencies to 3rd-party code "
			+ "for which the content is not available in Melnevo. The extracted dependencies will always be "
			+ "type-based.")
	private boolean includeThirdPartyDependencies = false;

	/**
	 * Sent to the dependency trigger only when the project has ABAP configured, and offered as a
	 * group option only when ABAP is among the registered languages.
	 */
	@ConfigExposed(name = "Include intermediary types in call chain (only ABAP)", description = "Whether to  interpret intermediary types in a call chain as dependencies. An intermediary type is, for example, "
			+ "the return type of m in this call: DATA(x) = l_y=>m()->f().")
	private boolean includeIntermediaryTypesInCallChain = false;

	/* Findings */

	private final FindingDescriptor policyViolationFinding = new FindingDescriptor("Architecture violation",
			EAnalysisTool.MELNEVO, SUPPORTED_LANGUAGES, EFindingEnablement.RED,
			"A violation of a dependency policy in the architecture definition.");

	/**
	 * Enabled as YELLOW, while policy violations are RED.
	 */
	private final FindingDescriptor unmatchedTypesFinding = new FindingDescriptor("Unmatched Types",
			EAnalysisTool.MELNEVO, SUPPORTED_LANGUAGES, EFindingEnablement.YELLOW,
			"Types that could not be mapped to an architecture component");

	/** Constructor. */
	public ArchitectureAnalysisConfiguration() {
		// Runs once per instance so that the @ConfigExposed fields can be looked up later through
		// getOptionForField.
		autoExpose();
	}

	/** {@inheritDoc} */
	@Override
	public void configureProject(ProjectCreationProxy proxy) throws ProjectConfigurationException {
		// The indexes are created before any trigger that reads or writes them, and the metric
		// triggers come after the main triggers.
		createIndexes(proxy);
		createTriggers(proxy);
		createArchitectureMetricTriggers(proxy);

		// Each finding is keyed by its descriptor name inside the shared group.
		proxy.addFindingsSchemaEntry(ARCHITECTURE_CONFORMANCE_GROUP, policyViolationFinding.getName(),
				policyViolationFinding);
		proxy.addFindingsSchemaEntry(ARCHITECTURE_CONFORMANCE_GROUP, unmatchedTypesFinding.getName(),
				unmatchedTypesFinding);
	}

	/** Creates the indexes. */
	private static void createIndexes(ProjectCreationProxy proxy) throws ProjectConfigurationException {
		// Two DependencyListIndex instances are told apart only by their names, "dependencies" and
		// "inverse-dependencies".
		proxy.createProjectIndex(DependencyListIndex.class, "dependencies");
		proxy.createProjectIndex(DependencyListIndex.class, "inverse-dependencies");
		proxy.createProjectIndex(TypeDependencyIndex.class);
		proxy.createProjectIndex(ArchitectureAssessmentIndex.class);
		proxy.createProjectIndex(ArchitectureReferenceIndex.class);
		proxy.createProjectIndex(ProjectModuleIndex.class);
		// The named instances match the constants above.
		proxy.createProjectIndex(RepositoryChangeIndex.class, EXTERNAL_ARCHITECTURE_UPLOAD_CHANGES_INDEX);
		proxy.createProjectIndex(CommitTreeIndex.class, EXTERNAL_ARCHITECTURE_COMMIT_TREE_INDEX);
		proxy.createProjectIndex(VariableWriteDependencyIndex.class);

		// Created for every project, even though its synchronizer trigger is added only for ABAP
		// projects.
		proxy.createProjectIndex(AbapThirdPartyPathsIndex.class);
	}

	/** Creates the triggers. */
	private void createTriggers(ProjectCreationProxy proxy) throws ProjectConfigurationException {
		proxy.createTrigger(new TriggerBuilder(TypeIndexSynchronizer.class, ETriggerConcurrency.OUTPUT_ISOLATED));
		proxy.createTrigger(
				new TriggerBuilder(ProjectModuleIndexSynchronizer.class, ETriggerConcurrency.OUTPUT_ISOLATED));
		TriggerBuilder dependencySynchronizer = new TriggerBuilder(DependencySynchronizer.class,
				ETriggerConcurrency.OUTPUT_ISOLATED);
		// The boolean is passed as the string "true" or "false".
		dependencySynchronizer.addBlockParameter("third-party-dependencies.include",
				String.valueOf(includeThirdPartyDependencies));
		// The call-chain option applies only to ABAP, so the parameter is left out for other
		// projects.
		if (proxy.getConfiguredLanguages().contains(ELanguage.ABAP)) {
			dependencySynchronizer.addBlockParameter("include-intermediary-types-in-call-chain.include",
					String.valueOf(includeIntermediaryTypesInCallChain));
		}
		proxy.createTrigger(dependencySynchronizer);
		proxy.createTrigger(new TriggerBuilder(IndexBasedArchitectureAnalysis.class, ETriggerConcurrency.PARALLEL));
		proxy.createTrigger(new TriggerBuilder(ArchitectureFindingsCleaner.class, ETriggerConcurrency.PARALLEL));
		// Limits each delta to one "architecture-references" entry per store and merges input
		// deltas. The dependencies synchronizer below uses the same two settings.
		proxy.createTrigger(
				new TriggerBuilder(ArchitectureReferenceContentSynchronizer.class,
						ETriggerConcurrency.OUTPUT_ISOLATED)
								.setSchedulingParameter(ESchedulingParameter.MAX_DELTA_SIZE_PER_STORE,
										"architecture-references:1")
								.setSchedulingParameter(ESchedulingParameter.MERGE_INPUT_DELTAS, String.valueOf(true)));
		proxy.createTrigger(new TriggerBuilder(ArchitectureReferenceDependenciesSynchronizer.class,
				ETriggerConcurrency.OUTPUT_ISOLATED)
						.setSchedulingParameter(ESchedulingParameter.MAX_DELTA_SIZE_PER_STORE,
								"architecture-references:1")
						.setSchedulingParameter(ESchedulingParameter.MERGE_INPUT_DELTAS, String.valueOf(true)));

		// Register the upload state cleanup as post-revision trigger for every analysis state
		for (EAnalysisState state : EAnalysisState.values()) {
			// One registration for each value of EAnalysisState, so the cleanup runs after a
			// revision whatever state the analysis is in.
			proxy.addPostRevisionAnalysisTrigger(state, ArchitectureUploadStateCleanupTrigger.class);
		}

		// Runs after the core triggers and before the optional ABAP trigger.
		createExternalArchitectureUploadTriggers(proxy);
		configureAbapSupport(proxy);
	}

	/** Sets up third-party ABAP dependencies if ABAP is a configured language. */
	private static void configureAbapSupport(ProjectCreationProxy proxy) throws ProjectConfigurationException {
		// Projects without ABAP get no third-party path synchronizer.
		if (!proxy.getConfiguredLanguages().contains(ELanguage.ABAP)) {
			return;
		}

		proxy.createTrigger(new TriggerBuilder(AbapThirdPartyPathsSynchronizer.class, ETriggerConcurrency.PARALLEL));
	}

	/** Creates the triggers for external architecture upload handling */
	private static void createExternalArchitectureUploadTriggers(ProjectCreationProxy proxy)
			throws ProjectConfigurationException {
		// The retriever is scheduled periodically through the shared helper. The persister is an
		// ordinary parallel trigger.
		ExternalUploadChangeRetrieverBase.createPeriodicTrigger(proxy,
				new TriggerBuilder(ExternalArchitectureUploadChangeRetriever.class));
		proxy.createTrigger(
				new TriggerBuilder(ExternalArchitectureUploadPersister.class, ETriggerConcurrency.PARALLEL));
	}

	/** Creates trigger for architecture metric calculation */
	private static void createArchitectureMetricTriggers(ProjectCreationProxy proxy)
			throws ProjectConfigurationException {
		proxy.createTrigger(
				new TriggerBuilder(ArchitectureMetricsMappingIndexSynchronizer.class, ETriggerConcurrency.PARALLEL));
		// Unlike the mapping synchronizer, this one runs output-isolated and merges its input
		// deltas.
		proxy.createTrigger(new TriggerBuilder(ArchitectureMetricsIndexSynchronizer.class,
				ETriggerConcurrency.OUTPUT_ISOLATED)
						.setSchedulingParameter(ESchedulingParameter.MERGE_INPUT_DELTAS,
								Boolean.toString(true)));
	}

	/** {@inheritDoc} */
	@Override
	public void registerQualityIndicators(ConfigurationTemplate template, Set<ELanguage> languages,
			Set<EAnalysisTool> tools) {
		// Registered before the language check, so the configuration is known to the template even
		// when no group is published.
		template.registerConfiguration(this);

		// With languages {JAVA, PYTHON} the intersection is non-empty and the group is built. If
		// no configured language is in SUPPORTED_LANGUAGES, the method returns here.
		if (CollectionUtils.intersectionSet(languages, SUPPORTED_LANGUAGES).isEmpty()) {
			return;
		}

		// Options are looked up by the field name as a string, which must match the declaration of
		// includeThirdPartyDependencies above.
		AnalysisGroupDescriptor conformanceGroup = new AnalysisGroupDescriptor(ARCHITECTURE_CONFORMANCE_GROUP,
				policyViolationFinding, unmatchedTypesFinding,
				getOptionForField("includeThirdPartyDependencies"));
		if (languages.contains(ELanguage.ABAP)) {
			conformanceGroup.add(getOptionForField("includeIntermediaryTypesInCallChain"));
		}
		template.registerAnalysisGroup(conformanceGroup);
		// The quality indicator named "Architecture" wraps the same group that was just
		// registered.
		template.registerQualityIndicatorTemplate(
				new QualityIndicatorTemplate("Architecture", conformanceGroup));
	}

	@Override
	public boolean isCoreConfiguration() {
		// Always marks this configuration as core, whatever the project's languages are.
		return true;
	}

}
