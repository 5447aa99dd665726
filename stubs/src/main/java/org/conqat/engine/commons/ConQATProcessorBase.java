package org.conqat.engine.commons;

import org.conqat.engine.core.core.ConQATException;
import org.conqat.engine.core.core.IConQATProcessor;
import org.conqat.engine.core.core.IConQATProcessorInfo;

/** Stand-in for the engine's processor base: the host injects the parameters, sets the info and calls process. */
public abstract class ConQATProcessorBase implements IConQATProcessor {

	/** The processor info set by the host. */
	private IConQATProcessorInfo processorInfo;

	/** Sets the processor info (called by the host before {@link #process()}). */
	public void init(IConQATProcessorInfo processorInfo) {
		this.processorInfo = processorInfo;
	}

	/** Returns the processor info. */
	public IConQATProcessorInfo getProcessorInfo() {
		return processorInfo;
	}

	/** Runs the processor. */
	public abstract Object process() throws ConQATException;
}
