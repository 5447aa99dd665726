package com.melnevo.index.testimpact;

import com.melnevo.commons.lang.ToStringHelpers;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.conqat.engine.persistence.index.PartitionAndTest;
import org.conqat.lib.commons.assertion.CCSMAssert;
import org.conqat.lib.commons.collections.CollectionUtils;
import org.conqat.lib.commons.collections.SetMap;

/**
 * The data necessary to update the {@link TestsToMethodsMapIndex} in
 * {@link TestsToMethodsMapIndex#storeTestsToMethodsMapIndexUpdate(TestsToMethodsMapIndexUpdate)}.
 */
/* package */ class TestsToMethodsMapIndexUpdate {

    /**
     * Contains for every method all tests which cover it. All these entries are written to the index during the
     * update.
     */
    /* package */ final SetMap<MethodId, PartitionAndTest> methodLocationToTests;

    /**
     * If true the given tests of each method replace the tests stored for that method. Otherwise the given tests are
     * added to the stored ones.
     */
    /* package */ final boolean replace;

    /** Contains all method locations that should be removed. */
    /* package */ final Collection<MethodId> deletedMethodLocations;

    /** Contains the methods that the given test covers by their unique location. */
    /* package */ final Map<PartitionAndTest, MethodSet> testToMethodLocations;

    /* package */ public TestsToMethodsMapIndexUpdate(SetMap<MethodId, PartitionAndTest> methodLocationToTests,
                                                      boolean replace, Collection<MethodId> deletedMethodLocations,
                                                      Map<PartitionAndTest, MethodSet> testToMethodLocations) {
        // A method location must not be both updated and deleted, because the index removes
        // deleted keys first and then writes the updated ones. An overlap would make the outcome
        // depend on that order.
        Set<MethodId> overlappingMethodLocations = CollectionUtils.intersectionSet(methodLocationToTests.getKeys(),
                deletedMethodLocations);
        CCSMAssert.isTrue(overlappingMethodLocations.isEmpty(), () -> "The updated method location to tests mapping" +
                " can't contain method location keys which are also deleted." + " Overlapping method location keys" +
                " are: " + overlappingMethodLocations);

        // The collections are kept by reference, so changing them afterwards changes what the
        // index stores and skips the overlap check.
        this.methodLocationToTests = methodLocationToTests;
        this.replace = replace;
        this.deletedMethodLocations = deletedMethodLocations;
        this.testToMethodLocations = testToMethodLocations;
    }

    @Override
    public String toString() {
        return ToStringHelpers.toReflectiveStringHelper(this).toString();
    }
}
