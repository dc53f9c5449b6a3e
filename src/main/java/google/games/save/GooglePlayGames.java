/*
 * Connects a libGDX Android game to Google Play Games services for sign-in, leaderboard display,
 * score submission and saved-game snapshots. The constructor builds a GoogleApiClient. onConnected
 * runs any action that pendingAction queued while the client was disconnected; if a snapshot name
 * was saved locally, it also loads that snapshot when the snapshot's stored progress beats local
 * progress. Saving serializes the "pcng" SharedPreferences map into a snapshot on a background
 * task. Loading reads the bytes back through a class-restricted object stream and replaces
 * PocongGame.saveData. The hosting activity must pass its results to handleActivityResult, which
 * acts on request codes 1154 and 9009.
 */
package google.games.save;

import app.assets.PocongGame;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * snapshotName, pendingAction, score and snapshotBytes are shared between UI callbacks and
 * AsyncTask background steps of this one instance.
 */
public class GooglePlayGames {
    // Classes that make up a serialized SharedPreferences map.
    private static final Set<String> SAVE_CLASSES = new HashSet<>(Arrays.asList(
            "java.util.HashMap",
            "java.util.HashSet",
            "java.lang.String",
            "java.lang.Number",
            "java.lang.Integer",
            "java.lang.Long",
            "java.lang.Float",
            "java.lang.Boolean"));

    /**
     * Empty means no snapshot has been chosen yet; onConnected fills it from the locally saved
     * name, and startNewSnapshot generates a name only while it is empty.
     */
    private String snapshotName = "";
    private String leaderboardId;

    private Activity activity;
    private GoogleApiClient client;
    private GameListener listener;

    /**
     * Holds only "", "leaderboard" or "savedgame"; set when an action needs sign-in first, and
     * cleared in onConnected before the action runs.
     */
    private String pendingAction = "";
    /**
     * Last nonzero score given, reused when a queued leaderboard action runs after sign-in.
     */
    private int score;
    private ProgressDialog progressDialog;
    /**
     * Written by loadSnapshot's background step and read in its onPostExecute; null when that load
     * read nothing.
     */
    private byte[] snapshotBytes;

    public GooglePlayGames(Activity activity, String leaderBoardId, GameListener listener) {
        this.activity = activity;
        this.listener = listener;

        this.leaderboardId = leaderBoardId;

        // No connection starts here; connect() starts one, as do showLeaderboard and
        // showSavedGames when the client is disconnected.
        buildClient();
    }

    /*
     * Listener of Google Client
     */
    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult result) {
            Gdx.app.log("Google", "onConnectionFailed " + result);
            // With a resolution, the sign-in or consent screen is launched, and its result returns
            // to handleActivityResult under request code 1154, which reconnects on RESULT_OK.
            if (result.hasResolution()) {
                Gdx.app.log("Google", "onConnectionFailed hasResolution");
                try {
                    result.startResolutionForResult(activity, 1154);
                } catch (IntentSender.SendIntentException e) {
                    // do nothing
                }
            } else {
                Gdx.app.log("Google", "onConnectionFailed has no idea");
            }
        }
    };
    private GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            Gdx.app.log("Google", "onConnected " + bundle);
            Gdx.app.log("Google", "google play logged in!!");
            listener.onSignedIn();

            /*
             * If an action was waiting for the login, perform it now
             */
            if (pendingAction.equals("leaderboard")) {
                // Cleared before the action runs so that a later onConnected does not repeat it.
                pendingAction = "";
                // Passing the stored score uploads it again now that the client is connected, then
                // opens the leaderboard; a score of 0 skips the upload.
                showLeaderboard(score);
            } else if (pendingAction.equals("savedgame")) {
                pendingAction = "";
                showSavedGames();
            }

            // check if there is a previously used snapshot
            String lastSave = PocongGame.saveData.getSnapshotName();
            // A stored snapshot name triggers a check on every connect; the remote copy replaces
            // local data only if its progress is higher.
            if (!lastSave.isEmpty()) {
                snapshotName = lastSave;
                loadOnFirstConnect();
            }
        }

        @Override
        public void onConnectionSuspended(int i) {
            Gdx.app.log("Google", "onConnectionSuspended " + i);
        }
    };

    /**
     * resolveClass rejects any class name outside SAVE_CLASSES by throwing InvalidClassException,
     * an IOException subtype that callers catch. Only maps, sets, strings, boxed numbers and
     * booleans of the listed types can be read back.
     */
    private static ObjectInputStream openSaveStream(ByteArrayInputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (!SAVE_CLASSES.contains(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in saved game");
                }
                return super.resolveClass(desc);
            }
        };
    }

    private void loadOnFirstConnect() {
        Gdx.app.log("Google", "Check first connect");
        loadSnapshotIfProgressHigher(snapshotName);
    }

    /**
     * Requests the Games API with the games scope plus the Drive app-folder scope that snapshot
     * storage uses. Callbacks are registered once here, so every later connect reports through the
     * same two listeners.
     */
    private void buildClient() {
        client = new GoogleApiClient.Builder(activity)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                .addScope(Drive.SCOPE_APPFOLDER)
                .setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                .build();
        client.registerConnectionCallbacks(connectionCallbacks);
        client.registerConnectionFailedListener(connectionFailedListener);
    }

    /*
     * SnapShot
     */
    private void createSnapshot(String snapshotName) {
        Gdx.app.log("Google", "Saved game, create new snapshot");
        // saveData is flushed on the calling thread before the background task starts reading
        // preferences.
        PocongGame.saveData.flush();
        new SnapshotSaveTask().execute(snapshotName);
    }

    /**
     * Runs off the UI thread because writeSnapshot blocks on await() while opening the snapshot.
     */
    private class SnapshotSaveTask extends AsyncTask<String, Void, Void> {

        protected Void doInBackground(String... params) {

            String unique = params[0];
            // The whole "pcng" preferences map is the payload; both load paths deserialize it back
            // into a Map.
            Map<String, ?> entries = activity.getSharedPreferences("pcng", Context.MODE_PRIVATE).getAll();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // If serialization fails, only the stack trace is printed, and whatever bytes reached
            // the buffer are still passed on.
            try {
                ObjectOutput out = new ObjectOutputStream(baos);
                out.writeObject(entries);
            } catch (IOException e) {
                e.printStackTrace();
            }
            byte[] pocongBytes = baos.toByteArray();

            // Index 0 carries the description text and index 1 an internal image path.
            String[] desc = PocongGame.saveData.getSnapshotDescription();
            String description = desc[0];
            String imageFilepath = desc[1];

            FileHandle fh = Gdx.files.internal(imageFilepath);

            // When the cover image file is missing, no snapshot is written and only a log line
            // records it.
            if (fh.exists()) {
                Pixmap target = new Pixmap(fh);

                // The image is re-encoded to a local PNG because writeSnapshot decodes the cover
                // from an absolute filesystem path, which internal assets do not have.
                FileHandle pixmapHandle = Gdx.files.local("poconghunter_cover_tmp.png");

                PixmapIO.writePNG(pixmapHandle, target);
                target.dispose();

                writeSnapshot(unique, pocongBytes, pixmapHandle.file().getAbsolutePath(), description);
            } else {
                Gdx.app.log("Google", "Saved game, fh not exist");
            }

            return null;
        }

        protected void onPostExecute(Void result) {
            Gdx.app.log("Google", "Saved game, onPostExecute");
        }
    }

    /**
     * Shows a non-cancelable progress dialog and reads the chosen snapshot on a background task.
     * Back on the UI thread, it replaces saveData with the decoded map.
     */
    private void loadSnapshot() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("Loading");
        progressDialog.setMessage("Please wait ...");
        progressDialog.setCancelable(false);

        progressDialog.show();

        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                // Reset first so onPostExecute can tell a failed open or read from a successful
                // one.
                snapshotBytes = null;
                // With createIfNotFound true, a name with no snapshot yields a new empty one;
                // reading it gives no usable map.
                PendingResult<Snapshots.OpenSnapshotResult> pendingResult = Games.Snapshots.open(client, snapshotName, true);
                Snapshots.OpenSnapshotResult openSnapshotResult = pendingResult.await();
                if (openSnapshotResult.getStatus().isSuccess()) {
                    Snapshot snapshot = openSnapshotResult.getSnapshot();

                    try {
                        snapshotBytes = snapshot.getSnapshotContents().readFully();
                    } catch (IOException e) {
                        Gdx.app.log("Google", "Error while reading Snapshot." + e);
                    }
                    // Only read here, so it is closed unchanged; a save opens it again.
                    Games.Snapshots.discardAndClose(client, snapshot);

                } else {
                    Gdx.app.log("Google", "Error while loading: " + openSnapshotResult.getStatus().getStatusCode());
                }
                // onPostExecute does not branch on this status code; snapshotBytes decides what
                // happens.
                return openSnapshotResult.getStatus().getStatusCode();
            }

            protected void onPostExecute(Integer statusCode) {
                // Dismissed before decoding, so the dialog closes even when decoding fails.
                progressDialog.dismiss();

                Gdx.app.log("Google", "after load");
                // Null means this load read nothing. The dialog is already closed, and local data
                // is left as it is.
                if (snapshotBytes == null) {
                    return;
                }
                ByteArrayInputStream bais = new ByteArrayInputStream(snapshotBytes);
                try {
                    ObjectInput in = openSaveStream(bais);
                    // A class outside SAVE_CLASSES makes readObject throw, caught below as
                    // IOException, before saveData is touched.
                    Map<String, ?> map = (Map<String, ?>) in.readObject();

                    for (Map.Entry<String, ?> entry : map.entrySet()) {
                    }

                    // Clear and flush, then put the snapshot's entries, record the snapshot name
                    // and flush again; the stored data ends up as the snapshot's map plus the
                    // name.
                    PocongGame.saveData.clear();
                    PocongGame.saveData.flush();
                    PocongGame.saveData.putAll(map);
                    PocongGame.saveData.setSnapshotName(snapshotName);
                    PocongGame.saveData.flush();

                    Gdx.app.log("Google", "load finished");
                    listener.onLoadFinished();

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

            }

        }.execute();
    }

    /**
     * Non-blocking open with a result callback. With createIfNotFound false, a missing snapshot
     * gives a failed status and local data stays as it is.
     */
    private void loadSnapshotIfProgressHigher(String name) {
        ResultCallback<? super Snapshots.OpenSnapshotResult> openCallback = new ResultCallback<Snapshots.OpenSnapshotResult>() {

            @Override
            public void onResult(Snapshots.OpenSnapshotResult openSnapshotResult) {
                if (openSnapshotResult.getStatus().isSuccess()) {
                    // Starts empty so that a failed read still gives a stream; deserializing zero
                    // bytes throws an EOFException, which is caught below as IOException.
                    byte[] data = new byte[0];
                    try {
                        data = openSnapshotResult.getSnapshot().getSnapshotContents().readFully();
                    } catch (IOException e2) {
                    }
                    // Closed without committing, since this path only reads.
                    Games.Snapshots.discardAndClose(client, openSnapshotResult.getSnapshot());
                    ByteArrayInputStream bais = new ByteArrayInputStream(data);
                    try {
                        ObjectInput in = openSaveStream(bais);
                        Map<String, ?> map = (Map<String, ?>) in.readObject();
                        for (Map.Entry<String, ?> entry : map.entrySet()) {
                            // Only the "prgq" entry decides. Its value is divided by 17 with
                            // integer division before comparing, so both 170 and 179 become 10.
                            if (entry.getKey().equals("prgq")) {
                                int progress = Integer.parseInt(entry.getValue().toString());
                                progress = progress / 17;
                                Gdx.app.log("Google", "Progress = " + progress);
                                // Strictly greater: equal progress keeps local data. When the
                                // snapshot wins, its whole map replaces saveData and
                                // onLoadFinished fires.
                                if (progress > PocongGame.saveData.getPrg()) {
                                    PocongGame.saveData.clear();
                                    PocongGame.saveData.flush();
                                    PocongGame.saveData.putAll(map);
                                    PocongGame.saveData.setSnapshotName(snapshotName);
                                    PocongGame.saveData.flush();

                                    Gdx.app.log("Google", "load finished");
                                    listener.onLoadFinished();
                                }
                            }
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }

                }
            }

        };//end callback

        Games.Snapshots.open(client, name, false)
                .setResultCallback(openCallback);
    }

    /**
     * Opens the snapshot, creating it if absent, and blocks on the result, so it must run off the
     * UI thread. Returns the pending commit, or null when opening fails; the caller in
     * SnapshotSaveTask ignores the return value.
     */
    private PendingResult writeSnapshot(String snapshotName, byte[] data, String coverImageFilepath, String desc) {
        // Open the snapshot
        Snapshots.OpenSnapshotResult open = Games.Snapshots.open(client, snapshotName, true).await();

        if (open.getStatus().isSuccess()) {

            Snapshot snapshot = open.getSnapshot();

            // Set the data payload for the snapshot
            snapshot.getSnapshotContents().writeBytes(data);

            // Create the change operation
            SnapshotMetadataChange metaChange = null;

            Bitmap image = null;
            // A null path or an undecodable file leaves image null, and the metadata is then built
            // with the description alone.
            if (coverImageFilepath != null) {
                image = BitmapFactory.decodeFile(coverImageFilepath);
            }
            if (image != null) {
                metaChange = new SnapshotMetadataChange.Builder()
                        .setDescription(desc)
                        .setCoverImage(image)
                        .build();
            } else {
                metaChange = new SnapshotMetadataChange.Builder()
                        .setDescription(desc)
                        .build();
            }


            // Commit the operation
            return Games.Snapshots.commitAndClose(client, snapshot, metaChange);
        }

        return null;
    }


    /*
     * public methods
     */
    public void connect() {
        client.connect();
    }

    /**
     * Returns true only for request code 1154; code 9009 is handled but still returns false, as
     * does any other code.
     */
    public boolean handleActivityResult(int requestCode, int responseCode, Intent intent) {
        // Code 1154 serves both sign-in resolution and the leaderboard screen, so results from
        // either come through these branches.
        if (requestCode == 1154) {
            if (responseCode == Activity.RESULT_OK) {
                Gdx.app.log("Google", "result ok, reconnect");
                client.connect();
            } else if (responseCode == Activity.RESULT_CANCELED) {
                Gdx.app.log("Google", "canceled, user deny to login");
                listener.onLoginCanceled();
            } else if (responseCode == 10001) {
                client.disconnect();
                listener.onSignedOut();
            } else {
                Gdx.app.log("Google", "result not ok =" + responseCode);
            }
            return true;
        } else if (requestCode == 9009) {
            if (intent != null) {
                // The picker returns either the metadata of an existing save, which is loaded, or
                // a request for a new save, which gets a random name and is written from local
                // data; a null intent, or one with neither extra, does nothing.
                if (intent.hasExtra(Snapshots.EXTRA_SNAPSHOT_METADATA)) {
                    SnapshotMetadata snapshotMetadata = intent.getParcelableExtra(Snapshots.EXTRA_SNAPSHOT_METADATA);
                    snapshotName = snapshotMetadata.getUniqueName();
                    Gdx.app.log("Google", "Saved game, load from snapshot");
                    loadSnapshot();
                } else if (intent.hasExtra(Snapshots.EXTRA_SNAPSHOT_NEW)) {
                    // new BigInteger(281, Random) is uniform over 0 to 2^281 - 1 and is written
                    // here in base 13 after the fixed prefix.
                    snapshotName = "snapshotTemp-" + new BigInteger(281, new Random()).toString(13);
                    createSnapshot(snapshotName);
                }
            }
        }
        return false;
    }

    /**
     * Does nothing while disconnected. Keeps the current snapshotName, so repeated saves overwrite
     * the same snapshot; only an empty name gets a new random one.
     */
    public void startNewSnapshot() {
        if (client.isConnected()) {
            if (snapshotName.isEmpty()) {
                snapshotName = "snapshotTemp-" + new BigInteger(281, new Random()).toString(13);
            }
            createSnapshot(snapshotName);
        }
    }

    public void showLeaderboard(int highscore) {
        // A score of 0 is neither stored nor uploaded, but the leaderboard still opens.
        if (highscore != 0) {
            this.score = highscore;
            uploadScore(highscore);
        }

        Gdx.app.log("Google", "showLeaderBoard");

        if (client.isConnected()) {
            // Shares request code 1154 with sign-in resolution.
            activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(client, leaderboardId), 1154);
        } else {
            Gdx.app.log("Google", "open login dialog");
            // Queued for onConnected, which calls showLeaderboard(score) again after sign-in.
            pendingAction = "leaderboard";
            connect();
        }
    }

    public void showSavedGames() {
        Gdx.app.log("Google", "showSavedGamesUI");

        if (client.isConnected()) {
            // Picker titled "Saves" that allows adding and deleting and lists at most 3 snapshots;
            // its result comes back under request code 9009.
            Intent savedGameIntent = Games.Snapshots.getSelectSnapshotIntent(client, "Saves", true, true, 3);
            activity.startActivityForResult(savedGameIntent, 9009);
        } else {
            Gdx.app.log("Google", "open login dialog");
            pendingAction = "savedgame";
            connect();
        }
    }

    public void uploadScore(int highscore) {
        // Zero is never submitted, and score changes only for nonzero values.
        if (highscore == 0) {
            Gdx.app.log("Google", "score 0, no need to upload");
            return;
        }

        this.score = highscore;

        Gdx.app.log("Google", "uploadScore = " + highscore);

        if (client.isConnected()) {
            // The submission's result is not observed.
            Games.Leaderboards.submitScore(client, leaderboardId, highscore);
        } else {
            Gdx.app.log("Google", "not connected, cancel upload");
        }
    }

    /**
     * onSignedIn fires on every successful connect; onLoadFinished fires only after saveData has
     * been replaced by a snapshot's contents.
     */
    public interface GameListener {
        void onSignedIn();

        void onSignedOut();

        void onLoginCanceled();

        void onLoadFinished();
    }
}
