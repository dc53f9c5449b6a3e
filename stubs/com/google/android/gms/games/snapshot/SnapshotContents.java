/*
 * Stand-in for Play Games' SnapshotContents (play-services-games, not served): the bytes of an
 * opened saved game, held in memory until Snapshots.commitAndClose stores them.
 */
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents {
    byte[] data;

    SnapshotContents(byte[] data) {
        this.data = data;
    }

    /**
     * Never fails here and returns a copy, so callers cannot change the held bytes.
     */
    public byte[] readFully() throws IOException {
        return data.clone();
    }

    /**
     * Replaces the whole contents with a copy and always reports success.
     */
    public boolean writeBytes(byte[] content) {
        data = content.clone();
        return true;
    }
}
