/*
 * Supplies one shared continuation whose resumeWith drops whatever result it gets and whose
 * context is the empty coroutine context, for callers that must pass a continuation but need
 * nothing resumed.
 */
package coroutines.flow.internal;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.CoroutineContext;

import kotlin.coroutines.EmptyCoroutineContext;

// Continuation that ignores every result it is resumed with.
final class EmptyContinuation implements Continuation {
   public static final EmptyContinuation INSTANCE;
   private static final CoroutineContext context;

   private EmptyContinuation() {
   }

   public void resumeWith(Object result) {
   }

   public CoroutineContext getContext() {
      return context;
   }

   static {
      INSTANCE = new EmptyContinuation();
      context = EmptyCoroutineContext.INSTANCE;
   }
}
