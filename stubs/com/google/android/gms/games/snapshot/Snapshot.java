/*
 * Stand-in for Play Games' Snapshot (play-services-games, not served): one opened saved game of
 * the in-memory Snapshots stand-in.
 */
package com.google.android.gms.games.snapshot;

public class Snapshot {
    final String name;
    private final SnapshotContents contents;

    /**
     * The contents start with the given array itself, not a copy; readFully copies on read.
     */
    Snapshot(String name, byte[] data) {
        this.name = name;
        this.contents = new SnapshotContents(data);
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }
}
