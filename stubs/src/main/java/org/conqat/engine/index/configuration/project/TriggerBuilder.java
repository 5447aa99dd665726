package org.conqat.engine.index.configuration.project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.conqat.engine.index.core.trigger.ESchedulingParameter;
import org.conqat.engine.index.core.trigger.ETriggerConcurrency;
import org.conqat.lib.commons.collections.PairList;

/**
 * Stand-in for the engine's trigger builder: a step class with its concurrency, block and scheduling parameters, so
 * that the host can run the trigger.
 */
public class TriggerBuilder {

	/** The step class. */
	private final Class<?> stepClass;

	/** How the step may run next to others. */
	private final ETriggerConcurrency concurrency;

	/** The block parameters ("parameter.attribute" to values). */
	private final Map<String, List<String>> blockParameters = new LinkedHashMap<>();

	/** The scheduling parameters. */
	private final Map<ESchedulingParameter, String> schedulingParameters = new LinkedHashMap<>();

	/** Constructor. */
	public TriggerBuilder(Class<?> stepClass, ETriggerConcurrency concurrency) {
		this.stepClass = stepClass;
		this.concurrency = concurrency;
	}

	/** Constructor with the engine's default concurrency, {@link ETriggerConcurrency#OUTPUT_ISOLATED}. */
	public TriggerBuilder(Class<?> stepClass) {
		this(stepClass, ETriggerConcurrency.OUTPUT_ISOLATED);
	}

	/** Adds a value of a block parameter. */
	public TriggerBuilder addBlockParameter(String name, String value) {
		blockParameters.computeIfAbsent(name, key -> new ArrayList<>()).add(value);
		return this;
	}

	/** Adds values of a block parameter. */
	public TriggerBuilder addBlockParameters(String name, Collection<String> values) {
		values.forEach(value -> addBlockParameter(name, value));
		return this;
	}

	/** Adds the pairs as value sets of two attributes of one block parameter. */
	public TriggerBuilder addPairListBlockParameter(String firstName, String secondName, PairList<String, String> pairs) {
		for (int i = 0; i < pairs.size(); i++) {
			addBlockParameter(firstName, pairs.getFirst(i));
			addBlockParameter(secondName, pairs.getSecond(i));
		}
		return this;
	}

	/** Sets a scheduling parameter. */
	public TriggerBuilder setSchedulingParameter(ESchedulingParameter parameter, String value) {
		schedulingParameters.put(parameter, value);
		return this;
	}

	/** Returns the step class. */
	public Class<?> getStepClass() {
		return stepClass;
	}

	/** Returns the block parameters. */
	public Map<String, List<String>> getBlockParameters() {
		return blockParameters;
	}

	/** Returns the concurrency. */
	public ETriggerConcurrency getConcurrency() {
		return concurrency;
	}

	/** Returns the scheduling parameters. */
	public Map<ESchedulingParameter, String> getSchedulingParameters() {
		return schedulingParameters;
	}
}
