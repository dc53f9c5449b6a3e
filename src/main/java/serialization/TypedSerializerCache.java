/*
 * Caches serializers in two levels: an outer map keyed by the KClass's Java class, and inside each
 * entry a map keyed by the list of type arguments. The factory runs for each missing class and
 * type-list pair. Its outcome, a serializer or a thrown error, is stored as a boxed Result and
 * returned unboxed.
 */
package serialization;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.ResultKt;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KClass;
import kotlinx.serialization.KSerializer;

final class TypedSerializerCache implements ParametrizedSerializerCache {
    private final Function2 factory;
    private final ConcurrentHashMap cache;

    public TypedSerializerCache(Function2 compute) {
        Intrinsics.checkNotNullParameter(compute, "compute");
        this.factory = compute;
        this.cache = new ConcurrentHashMap();
    }

    @Override
    public Object get(KClass key, List types) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(types, "types");
        Class javaClass = JvmClassMappingKt.getJavaClass(key);
        Object entry = this.cache.get(javaClass);
        if (entry == null) {
            // The class entry starts empty; threads that race here settle on the one that
            // putIfAbsent stores.
            entry = new ParametrizedCacheEntry();
            Object existing = this.cache.putIfAbsent(javaClass, entry);
            if (existing != null) {
                entry = existing;
            }
        }
        ConcurrentHashMap serializers = ((ParametrizedCacheEntry) entry).serializers;
        // Type lists are compared by equals, so equal lists share one cached result.
        Object boxed = serializers.get(types);
        if (boxed == null) {
            Object result;
            try {
                // Failures are caught and cached like successes, so a failing pair does not run
                // the factory again.
                result = (KSerializer) this.factory.invoke(key, types);
            } catch (Throwable t) {
                result = ResultKt.createFailure(t);
            }
            boxed = Result.box(result);
            // A racing thread's result may win here; the stored value is returned in every case.
            Object existingBoxed = serializers.putIfAbsent(types, boxed);
            if (existingBoxed != null) {
                boxed = existingBoxed;
            }
        }
        Intrinsics.checkNotNullExpressionValue(boxed, "serializers.getOrPut(typ\u2026 { producer() }\n        }");
        // Returns the raw Result value: the serializer on success, or a failure object holding the
        // thrown error.
        return ((Result) boxed).unbox();
    }
}
