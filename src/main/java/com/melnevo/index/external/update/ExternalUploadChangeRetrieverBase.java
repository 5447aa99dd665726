package com.melnevo.index.external.update;

import org.conqat.engine.index.configuration.project.ProjectCreationProxy;
import org.conqat.engine.index.configuration.project.TriggerBuilder;
import org.conqat.engine.index.core.trigger.ESchedulingParameter;

/** Base of the steps that retrieve the uploads of a project as changes; they run periodically. */
public abstract class ExternalUploadChangeRetrieverBase {

	/** How often a change retriever runs, in seconds. */
	private static final int PERIOD_SECONDS = 60;

	/** Creates the trigger of a change retriever in the project so that it runs every {@link #PERIOD_SECONDS}. */
	public static void createPeriodicTrigger(ProjectCreationProxy proxy, TriggerBuilder trigger) {
		// The scheduling parameter takes a string, so the period goes in as the text "60". The
		// trigger is built and created in the same call.
		proxy.createTrigger(
				trigger.setSchedulingParameter(ESchedulingParameter.PERIOD_SECONDS, String.valueOf(PERIOD_SECONDS)));
	}
}
