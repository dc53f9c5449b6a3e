/*
 * Stand-in for Play Games' SnapshotMetadataChange (play-services-games, not served): the
 * description and cover image to commit with a saved game; the in-memory stand-in keeps only the
 * contents, so they go no further.
 */
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

public final class SnapshotMetadataChange {
    private SnapshotMetadataChange() {
    }

    public static final class Builder {
        /**
         * The description and cover image are dropped; build gives an empty change, which
         * commitAndClose ignores anyway.
         */
        public Builder setDescription(String description) {
            return this;
        }

        public Builder setCoverImage(Bitmap coverImage) {
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange();
        }
    }
}
