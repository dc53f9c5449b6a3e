/*
 * Checks the flow abort helpers. An AbortFlowException is swallowed only when it belongs to the
 * given collector and rethrown unchanged otherwise. ThrowingContext keeps its cause while
 * answering element lookups and key removal from the context it wraps.
 */
package coroutines.flow.internal;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.internal.AbortFlowException;

import org.junit.Test;

public class FlowAbortHelperTest {
    /**
     * A collector that does nothing. Only its identity matters, as the owner the exceptions are
     * compared against.
     */
    private static final FlowCollector OWNER = (value, continuation) -> null;

    @Test
    public void abortOfTheOwnerIsSwallowedAndAnyOtherRethrown() {
        // The exception made with OWNER is swallowed, so this call must return normally.
        FlowAbortHelper.rethrowIfNotOwner(new AbortFlowException(OWNER), OWNER);
        AbortFlowException other = new AbortFlowException(new Object());
        // assertSame checks that the exact exception object comes back out, not a wrapper or a
        // copy.
        assertSame(other, assertThrows(AbortFlowException.class, () -> FlowAbortHelper.rethrowIfNotOwner(other, OWNER)));
    }

    @Test
    public void throwingContextCarriesItsCauseAndActsAsTheWrappedContext() {
        RuntimeException cause = new RuntimeException();
        ThrowingContext context = new ThrowingContext(cause, Dispatchers.getUnconfined());
        assertSame(cause, context.cause);
        assertSame(Dispatchers.getUnconfined(), context.get(ContinuationInterceptor.Key));
        // Removing the interceptor key leaves a context that has no interceptor.
        assertNull(context.minusKey(ContinuationInterceptor.Key).get(ContinuationInterceptor.Key));
        assertSame(EmptyCoroutineContext.INSTANCE, EmptyContinuation.INSTANCE.getContext());
    }
}
