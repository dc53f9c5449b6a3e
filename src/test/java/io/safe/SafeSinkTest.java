/*
 * Checks SafeSink, an okio Sink wrapper that reports failures to a callback. When the delegate
 * works, writes, flush and close pass straight through with no reports. After the delegate's first
 * IOException, that exception is reported once. Later writes, flush and close are then dropped,
 * and the later data is still consumed from its source buffer.
 */
package io.safe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import okio.Buffer;
import okio.ForwardingSink;
import okio.Sink;

import org.junit.Test;

public class SafeSinkTest {
    private final List<Throwable> reported = new ArrayList<>();

    private SafeSink sinkOver(Sink delegate) {
        // The callback is a Kotlin function and so must return Unit.INSTANCE; each reported
        // throwable is collected for the asserts.
        return new SafeSink(delegate, e -> {
            reported.add((Throwable) e);
            return Unit.INSTANCE;
        });
    }

    @Test
    public void writesPassThrough() throws IOException {
        Buffer target = new Buffer();
        SafeSink sink = sinkOver(target);
        sink.write(new Buffer().writeUtf8("hello"), 5);
        sink.flush();
        sink.close();
        // All 5 bytes reached the target, and with no failures nothing was reported.
        assertEquals("hello", target.readUtf8());
        assertEquals(0, reported.size());
    }

    @Test
    public void firstFailureIsReportedOnceAndLaterWritesAreDropped() throws IOException {
        IOException broken = new IOException("broken pipe");
        SafeSink sink = sinkOver(new ForwardingSink(new Buffer()) {
            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                throw broken;
            }

            @Override
            public void close() throws IOException {
                // A second, different failure on close; the single report shows that only the
                // first error is passed on.
                throw new IOException("close");
            }
        });
        sink.write(new Buffer().writeUtf8("abc"), 3);
        Buffer later = new Buffer().writeUtf8("defg");
        sink.write(later, 4);
        sink.flush();
        sink.close();
        assertEquals(1, reported.size());
        // assertSame checks that the delegate's exception object itself is reported, not a wrapper
        // around it.
        assertSame(broken, reported.get(0));
        // The 4 later bytes were taken out of their source although the delegate never received
        // them, so the caller sees the write as complete.
        assertEquals(0, later.size());
    }
}
