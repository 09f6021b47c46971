/*
 * Singleton that keeps the inherited default-display real-size bounds unchanged.
 */
package unnamed;

public final class Sdk29Strategy extends DisplaySizeStrategy {
    public static final Sdk29Strategy INSTANCE = new Sdk29Strategy();
}
