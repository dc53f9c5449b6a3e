package io.safe;

import Y2.c_2;
import Y2.h_2;
import Y2.y_2;

import i2.l_2;

import j2.r_2;

import java.io.IOException;

/**
 * After the first IOException it acts closed: later flushes and closes do nothing, and writes
 * discard their bytes.
 */
public class SafeSink extends h_2 {

  private final l_2 onException;

  private boolean closed;

  public SafeSink(y_2 delegate, l_2 onException) {
    super(delegate);
    r_2.e(delegate, "delegate");
    r_2.e(onException, "onException");
    this.onException = onException;
  }

  @Override public void flush() {
    if (closed) return;

    try {
      super.flush();
    } catch (IOException e) {
      // Set before the callback, so it is called at most once.
      closed = true;
      onException.invoke(e);
    }
  }

  @Override public void j(c_2 source, long byteCount) {
    r_2.e(source, "source");
    if (closed) {
      // Still consumes the bytes so the source advances as if they were written.
      source.skip(byteCount);
      return;
    }

    try {
      super.j(source, byteCount);
    } catch (IOException e) {
      closed = true;
      onException.invoke(e);
    }
  }

  @Override public void close() {
    if (closed) return;

    try {
      super.close();
    } catch (IOException e) {
      closed = true;
      onException.invoke(e);
    }
  }
}
