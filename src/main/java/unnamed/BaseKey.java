/*
 * Abstract base whose subclasses must supply a text description of themselves.
 */
package unnamed;

public abstract class BaseKey {
    public abstract String describe();
}
