/*
 * Holds three shared Symbol instances, labelled NULL, UNINITIALIZED and DONE, each created once
 * when the class loads.
 */
package coroutines.flow.internal;

import kotlinx.coroutines.internal.Symbol;

public abstract class CoroutineSingletons {
   public static final Symbol nullMarker = new Symbol("NULL");
   public static final Symbol uninitializedMarker = new Symbol("UNINITIALIZED");
   public static final Symbol doneMarker = new Symbol("DONE");
}
