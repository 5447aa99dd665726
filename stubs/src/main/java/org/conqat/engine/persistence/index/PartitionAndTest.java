package org.conqat.engine.persistence.index;

import java.io.Serializable;
import java.util.Objects;

/** Stand-in for the engine's test identifier: the coverage partition and the uniform path of the test. */
public class PartitionAndTest implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The partition. */
	private final String partition;

	/** The uniform path of the test. */
	private final String uniformPath;

	/** Constructor. */
	public PartitionAndTest(String partition, String uniformPath) {
		this.partition = partition;
		this.uniformPath = uniformPath;
	}

	/** Returns the partition. */
	public String getPartition() {
		return partition;
	}

	/** Returns the uniform path of the test. */
	public String getUniformPath() {
		return uniformPath;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof PartitionAndTest && Objects.equals(((PartitionAndTest) other).partition, partition)
				&& Objects.equals(((PartitionAndTest) other).uniformPath, uniformPath);
	}

	@Override
	public int hashCode() {
		return Objects.hash(partition, uniformPath);
	}

	@Override
	public String toString() {
		return partition + ":" + uniformPath;
	}
}
