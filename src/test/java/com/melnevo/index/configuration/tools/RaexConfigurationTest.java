package com.melnevo.index.configuration.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.conqat.engine.index.configuration.project.TriggerBuilder;
import org.junit.jupiter.api.Test;

import com.melnevo.example.Host;
import com.melnevo.index.findings.RaexFindingsSynchronizer;

/** Tests the RA\u00cbX configuration. */
class RaexConfigurationTest {

	/** The exposed executable path goes with the trigger of the RA\u00cbX step into the step's parameter. */
	@Test
	void triggerCarriesExecutablePathToStep() throws Exception {
		RaexConfiguration configuration = new RaexConfiguration();
		// The first option is the executable path.
		configuration.getOptions().get(0).setValue("/opt/raex");
		Host host = new Host();
		TriggerBuilder trigger = host.configureProject(configuration).getTriggers().get(0);
		RaexFindingsSynchronizer step = new RaexFindingsSynchronizer();
		// The block parameters are injected into a fresh step, and the step's field is then
		// checked to show the value arrives.
		host.inject(step, trigger.getBlockParameters());

		assertEquals(RaexFindingsSynchronizer.class, trigger.getStepClass());
		assertEquals("/opt/raex", step.raexExePath);
	}
}
