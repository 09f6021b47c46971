/*
 * Base for fetch producers: each holds an executor and a context, turns a FetchRequest into a
 * ProducerResult and names itself, while createResult buffers a whole stream into bytes.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;

public abstract class AbstractFetchProducer {
    public final Executor executor;
    public final ProducerContext context;

    protected AbstractFetchProducer(Executor executor, ProducerContext context) {
        this.executor = executor;
        this.context = context;
    }

    public abstract ProducerResult produceResult(FetchRequest request) throws IOException;

    public abstract String getProducerName();

    /** Reads the whole stream and closes it. */
    protected ProducerResult createResult(InputStream stream, int length) throws IOException {
        // try-with-resources closes the stream even when reading fails; length is passed through
        // as given and never checked against the bytes read.
        try (InputStream in = stream) {
            return new ProducerResult(in.readAllBytes(), length);
        }
    }
}
