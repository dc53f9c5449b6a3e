/*
 * Per-class holder whose concurrent map keeps one result for each list of type arguments.
 */
package serialization;

import java.util.concurrent.ConcurrentHashMap;

/**
 * One class's results, keyed by type-argument list. Written because kotlinx.serialization's own
 * ParametrizedCacheEntry is package-private.
 */
final class ParametrizedCacheEntry {
    final ConcurrentHashMap serializers = new ConcurrentHashMap();
}
