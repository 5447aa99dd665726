package com.melnevo.index.configuration.tools;

import com.melnevo.index.configuration.ToolConfigurationBase;
import com.melnevo.index.findings.RaexFindingsSynchronizer;

import org.conqat.engine.index.configuration.ProjectConfigurationException;
import org.conqat.engine.index.configuration.model.ConfigExposed;
import org.conqat.engine.index.configuration.model.EAnalysisTool;
import org.conqat.engine.index.configuration.project.ProjectCreationProxy;
import org.conqat.engine.index.configuration.project.TriggerBuilder;
import org.conqat.engine.index.core.trigger.ETriggerConcurrency;

/** Configuration of RA\u00cbX: exposes the path of its executable and creates the step that runs it. */
public class RaexConfiguration extends ToolConfigurationBase {

	/** The path of the RA\u00cbX executable, or of the folder that holds raex.exe. */
	@ConfigExposed(name = "RA\u00cbX executable path", description = "Path of the RA\u00cbX executable, or of the folder that holds raex.exe.")
	private String executablePath;

	/** Constructor. */
	public RaexConfiguration() {
		// Unlike the other fixed tools, the category here is a literal string, not the enum's
		// name.
		super(EAnalysisTool.RAEX, "RA\u00cbX", null);
		// autoExpose runs only after the base constructor has finished, and the path field carries
		// the exposure annotation.
		autoExpose();
	}

	/** Creates the trigger of the RA\u00cbX step, which gets the executable path. */
	@Override
	public void configureProject(ProjectCreationProxy proxy) throws ProjectConfigurationException {
		// A new trigger is created on every call, each carrying the path value the field holds at
		// that moment.
		proxy.createTrigger(new TriggerBuilder(RaexFindingsSynchronizer.class, ETriggerConcurrency.PARALLEL)
				.addBlockParameter("raex-executable.path", executablePath));
		super.configureProject(proxy);
	}
}
