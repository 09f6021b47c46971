/*
 * Singleton that keeps the inherited default-display real-size bounds unchanged.
 */
package unnamed;

public final class DefaultSdkStrategy extends DisplaySizeStrategy {
    public static final DefaultSdkStrategy INSTANCE = new DefaultSdkStrategy();
}
