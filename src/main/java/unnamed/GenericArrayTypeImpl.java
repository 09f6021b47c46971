/*
 * Represents a generic array type whose component type is canonicalized through TypeUtil at
 * construction. Equality accepts any GenericArrayType through TypeUtil.equalGenericArrays, the
 * hash is just the component's hash, and toString appends "[]" to the component's type name.
 */
package unnamed;

import java.io.Serializable;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;

public final class GenericArrayTypeImpl implements GenericArrayType, Serializable {
    public final Type componentType;

    public GenericArrayTypeImpl(Type type) {
        this.componentType = TypeUtil.canonicalize(type);
    }

    @Override
    public final boolean equals(Object other) {
        return (other instanceof GenericArrayType)
                && TypeUtil.equalGenericArrays(this, (GenericArrayType) other);
    }

    @Override
    public final Type getGenericComponentType() {
        return this.componentType;
    }

    @Override
    public final int hashCode() {
        return this.componentType.hashCode();
    }

    @Override
    public final String toString() {
        return TypeUtil.typeName(this.componentType) + "[]";
    }
}
