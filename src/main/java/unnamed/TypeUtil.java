/*
 * Normalizes array types so that an array Class and a foreign GenericArrayType both take one
 * representation, GenericArrayTypeImpl; equalGenericArrays canonicalizes each component before
 * comparing.
 */
package unnamed;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;

public abstract class TypeUtil {
    /** Array classes and other GenericArrayType implementations become GenericArrayTypeImpl. */
    public static Type canonicalize(Type type) {
        // Example: String[].class becomes GenericArrayTypeImpl(String.class), while an existing
        // GenericArrayTypeImpl passes through unchanged.
        if (type instanceof Class && ((Class<?>) type).isArray()) {
            return new GenericArrayTypeImpl(((Class<?>) type).getComponentType());
        }
        if (type instanceof GenericArrayType && !(type instanceof GenericArrayTypeImpl)) {
            return new GenericArrayTypeImpl(((GenericArrayType) type).getGenericComponentType());
        }
        return type;
    }

    public static boolean equalGenericArrays(GenericArrayType a, GenericArrayType b) {
        // Components are canonicalized rather than the arrays themselves, so a nested component
        // such as int[] also becomes GenericArrayTypeImpl before equals runs.
        return canonicalize(a.getGenericComponentType())
                .equals(canonicalize(b.getGenericComponentType()));
    }

    public static String typeName(Type type) {
        return type.getTypeName();
    }
}
