package com.melnevo.index.testgap;

import java.util.List;

import org.conqat.lib.commons.region.OffsetBasedRegion;

/** A {@link MethodInfo} together with the location of its method. */
public class AssociatedMethodInfo {

	/** The uniform path of the method's file. */
	private final String uniformPath;

	/** The region of the method in the file. */
	private final OffsetBasedRegion associatedRegion;

	/** The information on the method. */
	private final MethodInfo methodInfo;

	/** Constructor. */
	public AssociatedMethodInfo(String uniformPath, OffsetBasedRegion associatedRegion, MethodInfo methodInfo) {
		this.uniformPath = uniformPath;
		this.associatedRegion = associatedRegion;
		this.methodInfo = methodInfo;
	}

	/** Returns the uniform path of the method's file. */
	public String getUniformPath() {
		return uniformPath;
	}

	/** Returns the region of the method in the file. */
	public OffsetBasedRegion getAssociatedRegion() {
		return associatedRegion;
	}

	/** Returns the location of the method. */
	public MethodLocation getLocation() {
		// Each call builds a new MethodLocation, and MethodLocation does not override equals, so
		// compare results by toIndexKey().
		return new MethodLocation(uniformPath, associatedRegion);
	}

	/** Returns the timestamp of the commit that last changed the method. */
	public long getLastChangedTimestamp() {
		return methodInfo.getLastChangedTimestamp();
	}

	/**
	 * Returns the location keys of the method's predecessors ({@link MethodLocation#fromIndexKey(String)}), one per
	 * parent revision; an entry is null where the method has no predecessor in that parent.
	 */
	public List<String> extractPredecessorKeys() {
		// The list is unmodifiable and may hold null entries; an empty list means no parent is
		// recorded, which MethodInfoDelta treats as an added method.
		return methodInfo.getPredecessorKeys();
	}
}
