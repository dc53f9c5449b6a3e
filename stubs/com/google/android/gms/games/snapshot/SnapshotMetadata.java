/*
 * Stand-in for Play Games' SnapshotMetadata (play-services-games, not served): what the
 * saved-games picker hands back for the chosen saved game.
 */
package com.google.android.gms.games.snapshot;

import android.os.Parcelable;

public interface SnapshotMetadata extends Parcelable {
    /**
     * The only member here; the real interface offers more details of the saved game.
     */
    String getUniqueName();
}
