package data.fetch;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import com.bumptech.glide.Priority;

/**
 * A simple {@link DataFetcher} for fetching bytes directly from a byte[].
 */
public class ByteArrayFetcher implements DataFetcher<InputStream> {
    private final byte[] bytes;
    private final String dataId;

    public ByteArrayFetcher(byte[] bytes, String id) {
        this.bytes = bytes;
        dataId = id;
    }

    @Override
    public void cleanup() {
        // Do nothing.
    }

    @Override
    public InputStream loadData(Priority priority) {
        // Each call wraps the same array in a new stream, so nothing needs closing, and cleanup
        // and cancel have no work to do.
        return new ByteArrayInputStream(bytes);
    }

    @Override
    public String getId() {
        return dataId;
    }

    @Override
    public void cancel() {
        // Do nothing.
    }
}
