package serialization;

import java.util.Collection;
import java.util.Iterator;

/**
 * Adapts any Collection to the inherited iterator and size overrides; subclasses may replace
 * iteratorOf or sizeOf.
 */
public abstract class CollectionSerializer extends w_2 {
    public CollectionSerializer(D2.c_2 element) {
        super(element, null);
        j2.r_2.e(element, "element");
    }

    @Override
    public Iterator d(Object obj) {
        // A non-Collection argument fails here with ClassCastException.
        return iteratorOf((Collection) obj);
    }

    @Override
    public int e(Object obj) {
        return sizeOf((Collection) obj);
    }

    protected Iterator iteratorOf(Collection collection) {
        j2.r_2.e(collection, "<this>");
        return collection.iterator();
    }

    protected int sizeOf(Collection collection) {
        j2.r_2.e(collection, "<this>");
        return collection.size();
    }
}
