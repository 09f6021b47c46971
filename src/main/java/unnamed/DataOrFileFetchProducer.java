/*
 * Turns a fetch request into a stream result in one of two modes, chosen by kind at construction.
 * A kind of 0 decodes an inline data: URI into bytes; any other value opens the request's file.
 * Both paths pass a stream and its byte length to the inherited createResult.
 */
package unnamed;

import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

public final class DataOrFileFetchProducer extends AbstractFetchProducer {

    public final int kind;

    public DataOrFileFetchProducer(Executor executor, ProducerContext context, int kind) {
        super(executor, context);
        this.kind = kind;
    }

    @Override
    public final ProducerResult produceResult(FetchRequest request) throws IOException {
        switch (kind) {
            case 0:
                String uriString = request.uri.toString();
                // The URI text must start with exactly "data:" (case-sensitive), or checkArgument
                // rejects it.
                String scheme = uriString.substring(0, 5);
                Preconditions.checkArgument(scheme.equals("data:"));
                // Everything after the first comma is the payload and everything before it is the
                // header. For example, "data:text/plain;base64,SGk=" gives the header
                // "data:text/plain;base64" and the payload "SGk=".
                int separatorIndex = uriString.indexOf(',');
                byte[] byteArray;
                String data = uriString.substring(separatorIndex + 1, uriString.length());
                String header = uriString.substring(0, separatorIndex);
                boolean base64 = false;
                if (header.contains(";")) {
                    String[] split = header.split(";");
                    // The payload is treated as base64 only when the last ';'-separated header
                    // segment is exactly "base64". A header without ';' is treated as
                    // percent-encoded text.
                    base64 = split[split.length - 1].equals("base64");
                }
                if (base64) {
                    byteArray = Base64.decode(data, Base64.DEFAULT);
                } else {
                    // Percent-decodes the payload, then encodes it with the platform default
                    // charset, so "a%20b" yields the three bytes of "a b".
                    data = Uri.decode(data);
                    byteArray = data.getBytes();
                }
                return createResult(new ByteArrayInputStream(byteArray), byteArray.length);
            default:
                // The file's long length is cast to int for the result size.
                return createResult(new FileInputStream(request.getFile().toString()),
                        (int) request.getFile().length());
        }
    }

    @Override
    public final String getProducerName() {
        switch (kind) {
            case 0:
                return "DataFetchProducer";
            default:
                return "LocalFileFetchProducer";
        }
    }
}
