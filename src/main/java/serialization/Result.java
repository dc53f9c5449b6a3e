/*
 * Minimal immutable wrapper: box puts any object, null included, in a new instance, and unbox
 * returns that object unchanged.
 */
package serialization;

/**
 * The boxed form of a kotlin.Result value (a serializer, null, or a failure from
 * kotlin.ResultKt.createFailure), so it can go into a ConcurrentHashMap. Written because
 * kotlin.Result's box and unbox methods have names Java can't call.
 */
final class Result {
    private final Object value;

    /**
     * With the constructor private, box is the only way to make an instance.
     */
    private Result(Object value) {
        this.value = value;
    }

    static Result box(Object value) {
        return new Result(value);
    }

    Object unbox() {
        return value;
    }
}
