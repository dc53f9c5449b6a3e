/*
 * Abstract base that keeps an element serializer and declares the two hooks each subclass supplies
 * for a collection: an iterator over it and its size.
 */
package serialization;

import java.util.Iterator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlinx.serialization.KSerializer;

/**
 * Base of serializers for collection-like types: holds the element serializer and asks
 * subclasses for a collection's size and iterator. Written because the constructors of
 * kotlinx.serialization's own CollectionLikeSerializer can't be called from Java.
 */
public abstract class CollectionLikeSerializer {
    private final KSerializer elementSerializer;

    /**
     * DefaultConstructorMarker matches the signature Kotlin uses for its synthetic constructors;
     * only the serializer is kept.
     */
    protected CollectionLikeSerializer(KSerializer elementSerializer, DefaultConstructorMarker marker) {
        this.elementSerializer = elementSerializer;
    }

    protected abstract Iterator collectionIterator(Object collection);

    protected abstract int collectionSize(Object collection);
}
