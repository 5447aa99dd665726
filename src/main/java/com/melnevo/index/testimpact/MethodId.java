/*
 * Immutable compound key pairing a uniform path with a numeric method id. Equality, hashing and
 * ordering all use both fields, so the class works as a key in hash sets and sorted maps alike. It
 * can also be serialized or flattened to a single string key.
 */
package com.melnevo.index.testimpact;

import com.melnevo.commons.lang.ToStringHelpers;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Objects;

/**
 * Compound ID of uniform path and method offset index.
 */
public class MethodId implements Comparable<MethodId>, Serializable {

    private static final long serialVersionUID = 1L;

    private final String uniformPath;
    private final long id;


    public MethodId(String uniformPath, long id) {
        this.uniformPath = uniformPath;
        this.id = id;
    }

    public String getUniformPath() {
        return uniformPath;
    }

    public long getId() {
        return id;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int compareTo(MethodId o) {
        // Orders by path first, then by id numerically, so ("a", 9) sorts before ("b", 1), and
        // ("a", 2) before ("a", 10).
        return Comparator.comparing(MethodId::getUniformPath).thenComparingLong(MethodId::getId).compare(this, o);
    }

    /**
     * Returns a unique string representative of the compound key. Expected to be used for index keys.
     */
    public String toIndexKey() {
        // For example, path "src/A.java" with id 3 gives "src/A.java#!#3".
        return uniformPath + "#!#" + id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MethodId methodId = (MethodId) o;
        // Uses the same two fields as compareTo and hashCode, so equal ids compare as zero and
        // hash alike.
        return id == methodId.id && uniformPath.equals(methodId.uniformPath);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uniformPath, id);
    }

    @Override
    public String toString() {
        return ToStringHelpers.toReflectiveStringHelper(this).toString();
    }
}
