/*
 * Stand-in for Play Games' Games entry point (play-services-games, not served): the API and
 * scope to sign in with, the in-memory saved games and the leaderboards.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.snapshot.Snapshots;

public final class Games {
    /**
     * The name is not used.
     */
    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    /**
     * Single in-memory instances shared by the whole JVM, so saved games and scores carry over
     * from one test to the next.
     */
    public static final Snapshots Snapshots = new Snapshots();
    public static final Leaderboards Leaderboards = new Leaderboards();

    private Games() {
    }
}
