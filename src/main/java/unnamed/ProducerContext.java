/*
 * Empty interface with no methods; fetch producers hold an instance of it.
 */
package unnamed;

public interface ProducerContext {
}
