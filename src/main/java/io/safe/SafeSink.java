/*
 * Wraps an Okio sink so that IOExceptions from the delegate go to the onException callback instead
 * of the caller, with one closed flag shared by flush, write and close.
 */
package io.safe;

import okio.Buffer;
import okio.ForwardingSink;
import okio.Sink;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;

/**
 * After the first IOException it acts closed: later flushes do nothing, writes discard their
 * bytes, and close still closes the delegate but reports no further exception.
 */
public class SafeSink extends ForwardingSink {

  private final Function1 onException;

  /**
   * Set by the first failure in any method and never cleared.
   */
  private boolean closed;

  public SafeSink(Sink delegate, Function1 onException) {
    super(delegate);
    // The delegate is checked only after super(delegate), since that call must come first; null
    // arguments are rejected.
    Intrinsics.checkNotNullParameter(delegate, "delegate");
    Intrinsics.checkNotNullParameter(onException, "onException");
    this.onException = onException;
  }

  @Override public void flush() {
    if (closed) return;

    try {
      super.flush();
    } catch (IOException e) {
      closed = true;
      onException.invoke(e);
    }
  }

  @Override public void write(Buffer source, long byteCount) throws IOException {
    Intrinsics.checkNotNullParameter(source, "source");
    if (closed) {
      // Skipping consumes the bytes from source, so the caller's buffer advances as if the write
      // had succeeded.
      source.skip(byteCount);
      return;
    }

    try {
      super.write(source, byteCount);
    } catch (IOException e) {
      closed = true;
      onException.invoke(e);
    }
  }

  @Override public void close() {
    try {
      super.close();
    } catch (IOException e) {
      // Close always reaches the delegate, but a failure after an earlier one is not reported
      // again.
      if (closed) return;
      closed = true;
      onException.invoke(e);
    }
  }
}
