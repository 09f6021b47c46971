package unnamed;

import java.io.Serializable;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;

public final class GenericArrayTypeImpl implements GenericArrayType, Serializable {
    public final Type componentType;

    public GenericArrayTypeImpl(Type paramType) {
        // The component is canonicalized once here, so equals and hashCode work on the canonical
        // form.
        this.componentType = TypeUtil.canonicalize(paramType);
    }

    @Override
    public final boolean equals(Object paramObject) {
        // Equal to any GenericArrayType implementation, not only this class. The comparison is
        // left to TypeUtil.
        return (paramObject instanceof GenericArrayType)
                && TypeUtil.equalGenericArrays(this, (GenericArrayType) paramObject);
    }

    @Override
    public final Type getGenericComponentType() {
        return this.componentType;
    }

    @Override
    public final int hashCode() {
        // The hash depends only on the component type.
        return this.componentType.hashCode();
    }

    @Override
    public final String toString() {
        return TypeUtil.typeName(this.componentType) + "[]";
    }
}
