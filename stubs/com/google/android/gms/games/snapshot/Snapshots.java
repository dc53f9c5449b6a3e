/*
 * Stand-in for Play Games' Snapshots (play-services-games, not served): saved games kept in
 * memory by name. Opening an unknown name without create fails with a non-success status, and so
 * does opening a name that is still open (not yet closed by commitAndClose or discardAndClose), as
 * the real service's conflict would; commitAndClose stores the contents; the picker screen is a
 * plain Intent.
 */
package com.google.android.gms.games.snapshot;

import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Snapshots {
    public static final String EXTRA_SNAPSHOT_METADATA = "com.google.android.gms.games.SNAPSHOT_METADATA";
    public static final String EXTRA_SNAPSHOT_NEW = "com.google.android.gms.games.SNAPSHOT_NEW";

    private final Map<String, byte[]> saved = new HashMap<>();
    private final Set<String> open = new HashSet<>();

    /**
     * The client is not used, so this works without a connected client, unlike the real API;
     * everything runs at once and the result is ready on return.
     */
    public synchronized PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String name, boolean create) {
        if (!saved.containsKey(name)) {
            if (!create) {
                return new PendingResult<>(new OpenSnapshotResult(new Status(CommonStatusCodes.ERROR), null));
            }
            // Creating stores an empty array, so a newly created saved game reads as zero bytes
            // until it is committed.
            saved.put(name, new byte[0]);
        }
        if (!open.add(name)) {
            return new PendingResult<>(new OpenSnapshotResult(new Status(CommonStatusCodes.ERROR), null));
        }
        // The snapshot holds the stored array, but writeBytes swaps in a copy, so the stored bytes
        // change only on commitAndClose.
        Snapshot snapshot = new Snapshot(name, saved.get(name));
        return new PendingResult<>(new OpenSnapshotResult(new Status(CommonStatusCodes.SUCCESS), snapshot));
    }

    public synchronized PendingResult<Result> commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange change) {
        // Stores whatever array the contents hold, ignores the metadata change, and always reports
        // success.
        saved.put(snapshot.name, snapshot.getSnapshotContents().data);
        open.remove(snapshot.name);
        Status status = new Status(CommonStatusCodes.SUCCESS);
        // Result has only getStatus here, so a lambda serves as the result.
        return new PendingResult<>(() -> status);
    }

    /**
     * Only closes the name; the stored bytes stay as last committed, which is an empty array for a
     * saved game that was created and then discarded.
     */
    public synchronized void discardAndClose(GoogleApiClient client, Snapshot snapshot) {
        open.remove(snapshot.name);
    }

    /**
     * An empty Intent; the title, flags and limit are ignored.
     */
    public Intent getSelectSnapshotIntent(GoogleApiClient client, String title, boolean allowAdd, boolean allowDelete, int maxSnapshots) {
        return new Intent();
    }

    public static class OpenSnapshotResult implements Result {
        private final Status status;
        private final Snapshot snapshot;

        OpenSnapshotResult(Status status, Snapshot snapshot) {
            this.status = status;
            this.snapshot = snapshot;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        /**
         * Null when the open failed.
         */
        public Snapshot getSnapshot() {
            return snapshot;
        }
    }
}
