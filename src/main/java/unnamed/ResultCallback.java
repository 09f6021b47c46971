package unnamed;

/**
 * Receives the result of an operation.
 */
public interface ResultCallback {
    /**
     * Declares one abstract method, so a lambda can implement it.
     */
    void onResult(Result result);
}
