/*
 * Singleton that keeps the inherited default-display real-size bounds unchanged.
 */
package unnamed;

public final class Sdk28Strategy extends DisplaySizeStrategy {
    public static final Sdk28Strategy INSTANCE = new Sdk28Strategy();
}
