/*
 * Immutable wrapper that lets a null serializer be stored as a map value; other code in the
 * package reads the field directly.
 */
package serialization;

import kotlinx.serialization.KSerializer;

/**
 * Holds one cached serializer, which may be null (a ConcurrentHashMap can't hold null itself).
 * Written because kotlinx.serialization's own CacheEntry is package-private.
 */
final class CacheEntry {
    final KSerializer serializer;

    CacheEntry(KSerializer serializer) {
        this.serializer = serializer;
    }
}
