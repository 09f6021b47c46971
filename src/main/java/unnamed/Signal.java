/*
 * Fans each emitted event out synchronously to every registered observer in registration order; an
 * observer that throws stops delivery to the rest, and an observer added twice receives each event
 * twice.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Delivers each emitted event to its observers. */
public final class Signal {
    private final List<Consumer<SignalEvent>> observers = new ArrayList<>();

    public void observe(Consumer<SignalEvent> observer) {
        observers.add(observer);
    }

    public void emit(SignalEvent event) {
        for (Consumer<SignalEvent> observer : observers) {
            observer.accept(event);
        }
    }
}
