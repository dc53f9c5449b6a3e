package serialization;

import java.util.List;

import kotlin.reflect.KClass;

/**
 * A serializer cache keyed by class and type arguments. Written because the method of
 * kotlinx.serialization's own interface has a name Java can't declare.
 */
interface ParametrizedSerializerCache {
    /**
     * Returns the serializer, or a kotlin.Result failure when making it threw.
     */
    Object get(KClass key, List types);
}
