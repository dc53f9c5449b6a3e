/*
 * Stand-in for Play Games' Leaderboards (play-services-games, not served): the leaderboard
 * screen is a plain Intent, and submitted scores are kept in memory, the best per leaderboard.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class Leaderboards {
    private final Map<String, Long> scores = new HashMap<>();

    /**
     * An empty Intent naming no activity, so nothing opens a leaderboard screen.
     */
    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        return new Intent();
    }

    public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        // The client is ignored, and the higher score always wins whatever sort order a real
        // leaderboard has: submitting 50 then 30 keeps 50.
        scores.merge(leaderboardId, score, Math::max);
    }

    /**
     * The best score submitted to that leaderboard, or null if none was (what a test reads back).
     */
    public synchronized Long getBestScore(String leaderboardId) {
        return scores.get(leaderboardId);
    }
}
