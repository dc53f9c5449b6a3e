/*
 * Stand-in for Play services' Api (play-services-base, kept off the class path): names an API a
 * GoogleApiClient stand-in is built with.
 */
package com.google.android.gms.common.api;

public final class Api {
    /**
     * The name is ignored and nothing is kept.
     */
    public Api(String name) {
    }
}
