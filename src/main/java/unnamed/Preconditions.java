/*
 * Throws an IllegalArgumentException with no message when the given condition is false.
 */
package unnamed;

public abstract class Preconditions {
    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }
}
