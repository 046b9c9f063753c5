/*
 * Reads bytes from a java.io InputStream into the tail segment of a SegmentedBuffer, checking the
 * timeout before each read and appending at most one segment's free space per call.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class InputStreamSource implements ReadableSource {
    public final TimeoutPolicy timeout;
    public final InputStream stream;

    public InputStreamSource(TimeoutPolicy timeout, InputStream stream) {
        this.timeout = timeout;
        this.stream = stream;
    }

    @Override
    public long read(SegmentedBuffer sink, long byteCount) throws IOException {
        // A negative count is rejected; zero returns at once without touching the stream or the
        // timeout.
        if(byteCount < 0L) {
            throw new IllegalArgumentException("byteCount < 0: " + byteCount);
        } else if(byteCount == 0L) {
            return 0L;
        } else {
            try {
                this.timeout.throwIfReached();
                BufferSegment tail = sink.writableSegment(1);
                // Caps the read at the segment's free room: with byteCount 10000 and tail.limit
                // 8000, at most 192 bytes are read.
                int maxToCopy = (int) Math.min(byteCount, (long) (8192 - tail.limit));
                int bytesRead = this.stream.read(tail.data, tail.limit, maxToCopy);
                // End of stream leaves the buffer unchanged.
                if (bytesRead == -1) {
                    return -1L;
                } else {
                    // limit and size are both advanced so the segment and the buffer total stay in
                    // step.
                    tail.limit += bytesRead;
                    sink.size += (long)bytesRead;
                    return (long)bytesRead;
                }
            } catch (AssertionError e) {
                // Only AssertionErrors that IoUtil recognises become IOExceptions; any other is
                // rethrown as is.
                if(IoUtil.isAndroidGetsocknameError(e)) {
                    throw new IOException(e);
                } else {
                    throw e;
                }
            }
        }
    }

    @Override
    public TimeoutPolicy timeout() {
        return this.timeout;
    }

    @Override
    public void close() throws IOException {
        this.stream.close();
    }

    @Override
    public String toString() {
        return "source(" + this.stream + ")";
    }
}
