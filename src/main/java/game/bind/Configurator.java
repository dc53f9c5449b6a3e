/*
 * One-method contract through which a caller hands a Binder to an implementation to fill.
 */
package game.bind;

/**
 * Registers its encoders on the Binder it is given.
 */
public interface Configurator {
    void configure(Binder binder);
}
