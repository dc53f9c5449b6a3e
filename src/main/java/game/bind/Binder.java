/*
 * Pairs a class with an ObjectSink; bind returns a Binder so calls can chain.
 */
package game.bind;

import app.codec.ObjectSink;

public interface Binder{
    Binder bind(Class<?> type, ObjectSink sink);
}
