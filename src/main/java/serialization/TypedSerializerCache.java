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
    public Object get(KClass key, List list) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(list, "types");
        Class javaClass = JvmClassMappingKt.getJavaClass(key);
        // Outer map is keyed by Java class. The inner map is keyed by the type list, so equal
        // lists reuse one entry.
        Object obj = this.cache.get(javaClass);
        if (obj == null) {
            obj = new ParametrizedCacheEntry();
            // On a race, putIfAbsent keeps the first holder, so all threads share one inner map.
            Object putIfAbsent = this.cache.putIfAbsent(javaClass, obj);
            if (putIfAbsent != null) {
                obj = putIfAbsent;
            }
        }
        ConcurrentHashMap serializers = ((ParametrizedCacheEntry) obj).serializers;
        Object obj2 = serializers.get(list);
        if (obj2 == null) {
            Object result;
            // A throwing factory is caught here, not propagated. The result built from the
            // throwable is cached like a success, so the factory isn't run again.
            try {
                result = (KSerializer) this.factory.invoke(key, list);
            } catch (Throwable th) {
                result = ResultKt.createFailure(th);
            }
            obj2 = Result.box(result);
            Object putIfAbsent2 = serializers.putIfAbsent(list, obj2);
            if (putIfAbsent2 != null) {
                obj2 = putIfAbsent2;
            }
        }
        Intrinsics.checkNotNullExpressionValue(obj2, "serializers.getOrPut(typ\u2026 { producer() }\n        }");
        return ((Result) obj2).unbox();
    }
}
