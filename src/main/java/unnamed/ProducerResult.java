/*
 * Holds fetched bytes with a separately given length; the array is shared, not copied.
 */
package unnamed;

public final class ProducerResult {
    public final byte[] bytes;
    public final int length;

    public ProducerResult(byte[] bytes, int length) {
        this.bytes = bytes;
        this.length = length;
    }
}
