/*
 * Null-aware equality: two nulls are equal; otherwise the first argument's equals decides.
 */
package unnamed;

public abstract class Equality {
    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
