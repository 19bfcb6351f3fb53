/*
 * Value key for a reflection Type. The constructor rejects null, canonicalizes the type once
 * through TypeUtils and caches its raw class and hash. equals compares canonical forms with
 * TypeUtils.typeEquals, and toString renders them with TypeUtils.typeToString.
 */
package app.reflect;

import java.lang.reflect.Type;
import java.util.Objects;

import app.internal.TypeUtils;

public final class TypeKey {
    public final Type rawType;
    public final Class rawClass;
    public final int hash;

    public TypeKey(Type type) {
        Objects.requireNonNull(type);
        rawType = TypeUtils.canonicalize(type);
        rawClass = TypeUtils.getRawType(rawType);
        hash = rawType.hashCode();
    }

    @Override
    public final boolean equals(Object o) {
        return o instanceof TypeKey && TypeUtils.typeEquals(rawType, ((TypeKey) o).rawType);
    }

    @Override
    public final int hashCode() {
        return hash;
    }

    @Override
    public final String toString() {
        return TypeUtils.typeToString(rawType);
    }
}
