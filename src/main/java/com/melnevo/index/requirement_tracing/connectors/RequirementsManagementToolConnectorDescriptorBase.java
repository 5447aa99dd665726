/*
 * Describes a connector to a requirements management tool and, when a project is configured, adds
 * a requirements index and a requirement synchronizer trigger to it. configureProject creates the
 * index and then registers the builder from createRequirementSynchronizer. That builder fills in
 * the account identifier, then the subclass's own parameters, then the polling period and the
 * rollback flag. Subclasses supply the synchronizer step class and their own block parameters
 * through the two abstract hooks.
 */
package com.melnevo.index.requirement_tracing.connectors;

import com.melnevo.index.requirement_tracing.index.RequirementsIndex;

import org.conqat.engine.index.configuration.ProjectConfigurationException;
import org.conqat.engine.index.configuration.model.AccountCredentials;
import org.conqat.engine.index.configuration.model.ConfigExposed;
import org.conqat.engine.index.configuration.model.CredentialsBasedConnectorDescriptorBase;
import org.conqat.engine.index.configuration.model.EConfigVisibility;
import org.conqat.engine.index.configuration.model.EConnectorType;
import org.conqat.engine.index.configuration.model.ERequirementsManagementTool;
import org.conqat.engine.index.configuration.project.ProjectCreationProxy;
import org.conqat.engine.index.configuration.project.TriggerBuilder;
import org.conqat.engine.index.core.step.AnalysisStepBase;
import org.conqat.engine.index.core.trigger.ESchedulingParameter;
import org.conqat.engine.index.core.trigger.ETriggerConcurrency;

/**
 * Base class for connectors for requirements management tools.
 */
public abstract class RequirementsManagementToolConnectorDescriptorBase
		extends CredentialsBasedConnectorDescriptorBase {

	/**
	 * Defaults to 600 seconds, i.e. ten minutes between polls. It becomes the trigger's
	 * PERIOD_SECONDS value, and changing it does not force a re-analysis.
	 */
	@ConfigExposed(name = "Polling interval (seconds)", visibility = EConfigVisibility.ADVANCED, description = "The interval used for polling the server (default: 600).", changeRequiresReAnalysis = false)
	private int pollingIntervalSeconds = 600;

	/** Constructor. */
	protected RequirementsManagementToolConnectorDescriptorBase(
			ERequirementsManagementTool requirementsManagementTool, AccountCredentials accountIdentifier) {
		// Every subclass gets the connector type REQUIREMENTS_MANAGEMENT_TOOL. Only the tool and
		// the credentials vary.
		super(requirementsManagementTool, EConnectorType.REQUIREMENTS_MANAGEMENT_TOOL, accountIdentifier);
	}

	@Override
	public void configureProject(ProjectCreationProxy proxy) throws ProjectConfigurationException {
		// The index is registered on the same proxy as the trigger in the next line.
		proxy.createProjectIndex(RequirementsIndex.class);
		proxy.createTrigger(createRequirementSynchronizer());
	}

	/** Creates the synchronizer trigger. */
	private TriggerBuilder createRequirementSynchronizer() {
		TriggerBuilder requirementSynchronizer = new TriggerBuilder(getRequirementSynchronizerClass(),
				ETriggerConcurrency.OUTPUT_ISOLATED);
		// accountIdentifier is the credentials object inherited from the superclass. A descriptor
		// built with null credentials would fail here.
		requirementSynchronizer.addBlockParameter("account-identifier", accountIdentifier.getAccountIdentifier());
		// The subclass hook runs after the account parameter and before the scheduling parameters
		// are set.
		passParametersToRequirementSynchronizer(requirementSynchronizer);
		requirementSynchronizer.setSchedulingParameter(ESchedulingParameter.PERIOD_SECONDS,
				String.valueOf(pollingIntervalSeconds));
		// The trigger is marked to be ignored for rollback. This matches the NO_ROLLBACK storage
		// option of RequirementsIndex.
		requirementSynchronizer.setSchedulingParameter(ESchedulingParameter.IGNORE_FOR_ROLLBACK,
				Boolean.toString(true));
		return requirementSynchronizer;
	}

	/**
	 * The step class the trigger runs. The Polarion subclass returns PolarionSynchronizer.
	 */
	protected abstract Class<? extends AnalysisStepBase> getRequirementSynchronizerClass();

	/** Passes the connector-specific parameters to the synchronizer trigger. */
	protected abstract void passParametersToRequirementSynchronizer(TriggerBuilder requirementSynchronizer);
}
