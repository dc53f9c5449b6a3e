/*
 * Caches one serializer per class, keyed by the KClass's Java class and built on first request by
 * the given factory. A ConcurrentHashMap holds the entries, so concurrent callers end up sharing
 * one stored entry.
 */
package serialization;

import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KClass;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.internal.SerializerCache;

final class ClassSerializerCache implements SerializerCache {
    private final Function1 factory;
    private final ConcurrentHashMap cache;

    public ClassSerializerCache(Function1 compute) {
        Intrinsics.checkNotNullParameter(compute, "compute");
        this.factory = compute;
        this.cache = new ConcurrentHashMap();
    }

    @Override
    public KSerializer get(KClass key) {
        Intrinsics.checkNotNullParameter(key, "key");
        Class javaClass = JvmClassMappingKt.getJavaClass(key);
        // Looks up by Java class rather than by KClass, so both forms of the same class share one
        // entry.
        Object entry = this.cache.get(javaClass);
        if (entry == null) {
            entry = new CacheEntry((KSerializer) this.factory.invoke(key));
            // Two threads that miss at once may both run the factory; putIfAbsent keeps the first
            // entry and both return its serializer.
            Object existing = this.cache.putIfAbsent(javaClass, entry);
            if (existing != null) {
                entry = existing;
            }
        }
        return ((CacheEntry) entry).serializer;
    }
}
