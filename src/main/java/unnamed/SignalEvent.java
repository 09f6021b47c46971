/*
 * Immutable pair of an integer type code and an untyped payload value.
 */
package unnamed;

public final class SignalEvent {
    public final int type;
    public final Object value;

    public SignalEvent(int type, Object value) {
        this.type = type;
        this.value = value;
    }
}
