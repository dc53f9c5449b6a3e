package io.safe;

import Y2.y_2;

/**
 * Gives a sink to write to and a separate run action.
 */
public interface SinkProvider {
  y_2 getSink();

  void run();
}
