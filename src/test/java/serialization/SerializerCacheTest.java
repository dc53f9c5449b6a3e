/*
 * Checks the serializer caches, a primitive descriptor and a collection serializer, through their
 * public calls only. The cache tests give a factory that counts its runs in an AtomicInteger and
 * compare results with assertSame. Together the two checks show that a cached call returns the
 * very object the first call got and never reruns the factory. The failure test shows that a
 * throwing factory's exception is stored too, and handed back as a Kotlin Result value instead of
 * being thrown.
 */
package serialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.ResultKt;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.internal.IntCompanionObject;
import kotlin.jvm.internal.StringCompanionObject;
import kotlin.reflect.KClass;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.descriptors.PrimitiveKind;

import org.junit.Test;

public class SerializerCacheTest {
    private static final KClass STRING = JvmClassMappingKt.getKotlinClass(String.class);
    /**
     * Every factory returns this one instance, so an identity check alone cannot tell a cache hit
     * from a rerun; the call counter does that.
     */
    private static final KSerializer STRING_SERIALIZER = BuiltinSerializersKt.serializer(StringCompanionObject.INSTANCE);

    @Test
    public void classCacheRunsTheFactoryOnce() {
        AtomicInteger calls = new AtomicInteger();
        ClassSerializerCache cache = new ClassSerializerCache(k -> {
            calls.incrementAndGet();
            return STRING_SERIALIZER;
        });
        assertSame(STRING_SERIALIZER, cache.get(STRING));
        assertSame(STRING_SERIALIZER, cache.get(STRING));
        assertEquals(1, calls.get());
    }

    @Test
    public void parametrizedCacheKeepsOneResultPerTypeList() {
        AtomicInteger calls = new AtomicInteger();
        TypedSerializerCache cache = new TypedSerializerCache((k, types) -> {
            calls.incrementAndGet();
            return STRING_SERIALIZER;
        });
        assertSame(STRING_SERIALIZER, cache.get(STRING, Arrays.asList("a")));
        assertSame(STRING_SERIALIZER, cache.get(STRING, Arrays.asList("a")));
        // A different type list is a new key: "a" twice plus "b" once runs the factory 2 times,
        // not 3.
        cache.get(STRING, Arrays.asList("b"));
        assertEquals(2, calls.get());
    }

    @Test
    public void parametrizedCacheKeepsAFailure() {
        AtomicInteger calls = new AtomicInteger();
        IllegalStateException boom = new IllegalStateException("no serializer");
        TypedSerializerCache cache = new TypedSerializerCache((k, types) -> {
            calls.incrementAndGet();
            throw boom;
        });
        // get does not throw here; it hands back the failure, which throwOnFailure below rethrows
        // as the original exception.
        Object first = cache.get(STRING, List.of());
        Object second = cache.get(STRING, List.of());
        assertSame(first, second);
        assertEquals(1, calls.get());
        assertSame(boom, assertThrows(IllegalStateException.class, () -> ResultKt.throwOnFailure(first)));
    }

    @Test
    public void primitiveDescriptorHasNoElements() {
        PrimitiveDescriptor descriptor = new PrimitiveDescriptor("kotlin.Int", PrimitiveKind.INT.INSTANCE);
        assertEquals("PrimitiveDescriptor(kotlin.Int)", descriptor.toString());
        assertSame(PrimitiveKind.INT.INSTANCE, descriptor.getKind());
        assertEquals(0, descriptor.getElementsCount());
        assertEquals(List.of(), descriptor.getAnnotations());
        // Asking a primitive descriptor for any element name or index throws
        // IllegalStateException; with zero elements there is no valid index, not even 0.
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> descriptor.getElementName(0));
        assertEquals("Primitive descriptor does not have elements", e.getMessage());
        assertThrows(IllegalStateException.class, () -> descriptor.getElementIndex("x"));
    }

    @Test
    public void collectionSerializerWalksAnyCollection() {
        // The empty braces make an anonymous subclass of CollectionSerializer around the Int
        // serializer.
        CollectionSerializer serializer = new CollectionSerializer(BuiltinSerializersKt.serializer(IntCompanionObject.INSTANCE)) {
        };
        List<Integer> list = List.of(4, 5);
        assertEquals(2, serializer.collectionSize(list));
        Iterator it = serializer.collectionIterator(list);
        assertEquals(4, it.next());
        assertEquals(5, it.next());
        // collectionSize casts its argument, so a String fails with ClassCastException rather than
        // giving a size.
        assertThrows(ClassCastException.class, () -> serializer.collectionSize("not a collection"));
    }
}
