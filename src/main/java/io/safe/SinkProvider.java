/*
 * Supplies a Sink through getSink and a separate run action.
 */
package io.safe;

import okio.Sink;

public interface SinkProvider {
  Sink getSink();

  void run();
}
