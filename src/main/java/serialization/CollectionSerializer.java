/*
 * Base serializer for java.util.Collection values. It meets CollectionLikeSerializer's iterator
 * and size hooks by casting the object to Collection, and passes the element serializer up
 * unchanged.
 */
package serialization;

import java.util.Collection;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.KSerializer;

public abstract class CollectionSerializer extends CollectionLikeSerializer {
    public CollectionSerializer(KSerializer element) {
        super(element, null);
        Intrinsics.checkNotNullParameter(element, "element");
    }

    @Override
    public Iterator collectionIterator(Object obj) {
        // The cast means a non-Collection argument fails with ClassCastException.
        return iteratorOf((Collection) obj);
    }

    @Override
    public int collectionSize(Object obj) {
        return sizeOf((Collection) obj);
    }

    /**
     * Overridable hook whose default just returns the collection's own iterator.
     */
    protected Iterator iteratorOf(Collection collection) {
        Intrinsics.checkNotNullParameter(collection, "<this>");
        return collection.iterator();
    }

    /**
     * Overridable hook whose default just returns the collection's own size.
     */
    protected int sizeOf(Collection collection) {
        Intrinsics.checkNotNullParameter(collection, "<this>");
        return collection.size();
    }
}
