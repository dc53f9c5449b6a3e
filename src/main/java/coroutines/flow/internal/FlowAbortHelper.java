package coroutines.flow.internal;

import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.internal.AbortFlowException;

public abstract class FlowAbortHelper {
   /**
    * Rethrows unless the exception's owner field is owner; a match returns normally.
    */
   public static final void rethrowIfNotOwner(AbortFlowException exception, FlowCollector owner) {
      if (exception.owner != owner) {
         throw exception;
      }
   }
}
