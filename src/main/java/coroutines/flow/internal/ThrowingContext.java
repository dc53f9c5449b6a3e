/*
 * Pairs a Throwable with a coroutine context; every CoroutineContext operation forwards to the
 * wrapped context unchanged, while cause stays readable as a public field.
 */
package coroutines.flow.internal;

import kotlin.coroutines.CoroutineContext;

import kotlin.jvm.functions.Function2;

public final class ThrowingContext implements CoroutineContext {
   public final Throwable cause;
   private final CoroutineContext context;

   public ThrowingContext(Throwable cause, CoroutineContext context) {
      this.cause = cause;
      this.context = context;
   }

   public Object fold(Object initial, Function2 operation) {
      return this.context.fold(initial, operation);
   }

   public CoroutineContext minusKey(CoroutineContext.Key key) {
      return this.context.minusKey(key);
   }

   public Element get(CoroutineContext.Key key) {
      return this.context.get(key);
   }

   /**
    * Returns the combined wrapped context rather than a ThrowingContext, so the cause is not
    * carried into the result; minusKey behaves the same way.
    */
   public CoroutineContext plus(CoroutineContext other) {
      return this.context.plus(other);
   }
}
