/*
 * Runs GooglePlayGames and SaveData together under Robolectric, with SaveData kept in the
 * activity's "pcng" SharedPreferences. AsyncTasks run inline, and the main looper is idled so that
 * posted work finishes before the asserts. Listener callbacks are collected in events, and tests
 * compare their full order. saveTo connects, writes a snapshot and returns its contents, which
 * snapshotMap reads back as a deserialized map and then closes. metadata builds a minimal
 * SnapshotMetadata that carries only the unique name.
 */
package google.games.save;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import app.assets.PocongGame;
import app.assets.SaveData;
import app.locale.Localizer;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.Snapshots;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import testutil.AndroidPrefs;

/** SaveData and GooglePlayGames on the one "pcng" store: the app's SharedPreferences, as on a phone. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayGamesTest {
    /**
     * Callbacks are appended in arrival order; tests compare whole lists, so both the count and
     * the order matter.
     */
    private final List<String> events = new ArrayList<>();
    private final GooglePlayGames.GameListener listener = new GooglePlayGames.GameListener() {
        public void onSignedIn() { events.add("signedIn"); }
        public void onSignedOut() { events.add("signedOut"); }
        public void onLoginCanceled() { events.add("canceled"); }
        public void onLoadFinished() { events.add("loaded"); }
    };
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        AndroidPrefs.install();
        // Every AsyncTask runs synchronously on the calling thread, so background snapshot work is
        // done by the time the starting call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File lang = File.createTempFile("lang", ".csv");
        lang.deleteOnExit();
        // The localizer gets a one-row CSV, enough for SaveData to be constructed.
        Files.write(lang.toPath(), "id,english\n17,Graveyard\n".getBytes(StandardCharsets.UTF_8));
        PocongGame.localizer = new Localizer(new FileHandle(lang));
        // A new SaveData for each test, built after AndroidPrefs.install so it uses the Android
        // preferences.
        PocongGame.saveData = new SaveData();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Removes the temporary cover file any save may have left, then undoes
        // AndroidPrefs.install.
        Gdx.files.local("poconghunter_cover_tmp.png").delete();
        AndroidPrefs.uninstall();
    }

    @Test
    public void signInRunsThePendingAction() {
        // The instance is not connected, so the call starts sign-in with request code 1154. It
        // then runs the pending leaderboard action, which submits 42.
        new GooglePlayGames(activity, "board-a", listener).showLeaderboard(42);
        assertEquals(1154, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertEquals(Long.valueOf(42), Games.Leaderboards.getBestScore("board-a"));

        // A fresh instance follows the same path: the pending action opens the saved-games picker
        // with request code 9009. Each instance reports signedIn once.
        new GooglePlayGames(activity, "board-a", listener).showSavedGames();
        assertEquals(9009, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertEquals(Arrays.asList("signedIn", "signedIn"), events);
    }

    @Test
    public void scoreIsSubmittedOnlyWhenConnectedAndNonZero() {
        GooglePlayGames gpg = new GooglePlayGames(activity, "board-b", listener);
        // Dropped because the instance is not yet connected; after connect, 0 is dropped too, so
        // the board stays empty until 70 is sent.
        gpg.uploadScore(90);
        gpg.connect();
        gpg.uploadScore(0);
        assertNull(Games.Leaderboards.getBestScore("board-b"));
        gpg.uploadScore(70);
        assertEquals(Long.valueOf(70), Games.Leaderboards.getBestScore("board-b"));
    }

    @Test
    public void savingWritesThePcngMapToASnapshot() throws Exception {
        PocongGame.saveData.updatePrg(21);
        Map<?, ?> saved = saveTo("save-slot", new GooglePlayGames(activity, "board", listener));
        // The snapshot holds exactly the whole "pcng" preference map, not a subset.
        assertEquals(activity.getSharedPreferences("pcng", Context.MODE_PRIVATE).getAll(), saved);
        // prgq is stored as progress times 17, so progress 21 appears as 357.
        assertEquals(21 * 17, saved.get("prgq"));
        // The snapshot name set by saveTo is part of the saved map as well.
        assertEquals("save-slot", saved.get("saved_name"));
    }

    @Test
    public void pickingASnapshotLoadsItOverChangedLocalData() throws Exception {
        GooglePlayGames gpg = new GooglePlayGames(activity, "board", listener);
        PocongGame.saveData.updatePrg(21);
        saveTo("pick-slot", gpg);
        // Local data is moved on to progress 35 and a different slot name, then flushed, so the
        // load has something to overwrite.
        PocongGame.saveData.updatePrg(35);
        PocongGame.saveData.setSnapshotName("other-slot");
        PocongGame.saveData.flush();

        Intent picked = new Intent().putExtra(Snapshots.EXTRA_SNAPSHOT_METADATA, metadata("pick-slot"));
        // The picker result (9009, RESULT_OK) returns false, unlike the sign-in results below,
        // which return true.
        assertFalse(gpg.handleActivityResult(9009, Activity.RESULT_OK, picked));
        // Idling lets the posted load finish; afterwards the latest dialog must no longer be
        // showing.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(21, PocongGame.saveData.getPrg());
        // A fresh SaveData reads the stored preferences, so this shows the picked name was written
        // through and not only held in memory.
        assertEquals("pick-slot", new SaveData().getSnapshotName());
        assertEquals(Arrays.asList("signedIn", "loaded"), events);
    }

    @Test
    public void firstConnectLoadsASnapshotOnlyWithHigherProgress() throws Exception {
        PocongGame.saveData.updatePrg(21);
        saveTo("cloud-slot", new GooglePlayGames(activity, "board", listener));
        // Local progress 31 is above the cloud's 21, so connecting keeps 31 and reports no loaded.
        PocongGame.saveData.updatePrg(31);
        PocongGame.saveData.flush();
        new GooglePlayGames(activity, "board", listener).connect();
        assertEquals(31, PocongGame.saveData.getPrg());

        // Cleared and set back to 11, below the cloud's 21, so the same connect now loads the
        // snapshot. This is the only loaded in events, after the third signedIn.
        PocongGame.saveData.clear();
        PocongGame.saveData.flush();
        PocongGame.saveData.updatePrg(11);
        PocongGame.saveData.setSnapshotName("cloud-slot");
        PocongGame.saveData.flush();
        new GooglePlayGames(activity, "board", listener).connect();
        assertEquals(21, PocongGame.saveData.getPrg());
        assertEquals(Arrays.asList("signedIn", "signedIn", "signedIn", "loaded"), events);
    }

    @Test
    public void snapshotsOpenedToLoadAreClosedSoTheyCanBeSavedAgain() throws Exception {
        PocongGame.saveData.updatePrg(21);
        saveTo("open-slot", new GooglePlayGames(activity, "board", listener));
        GooglePlayGames gpg = new GooglePlayGames(activity, "board", listener);
        gpg.connect();
        PocongGame.saveData.updatePrg(25);
        // Writes to the remembered open-slot. Reading 25 * 17 back shows the slot was not left
        // held by the check during connect.
        gpg.startNewSnapshot();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(25 * 17, snapshotMap("open-slot").get("prgq"));

        // Loading open-slot through the picker opens it again; the save at progress 30 then
        // succeeds only if that load closed it.
        gpg.handleActivityResult(9009, Activity.RESULT_OK,
                new Intent().putExtra(Snapshots.EXTRA_SNAPSHOT_METADATA, metadata("open-slot")));
        shadowOf(Looper.getMainLooper()).idle();
        PocongGame.saveData.updatePrg(30);
        gpg.startNewSnapshot();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30 * 17, snapshotMap("open-slot").get("prgq"));
    }

    @Test
    public void aFailedLoadKeepsLocalDataAfterAnEarlierLoad() throws Exception {
        GooglePlayGames gpg = new GooglePlayGames(activity, "board", listener);
        PocongGame.saveData.updatePrg(21);
        saveTo("first-slot", gpg);
        gpg.handleActivityResult(9009, Activity.RESULT_OK,
                new Intent().putExtra(Snapshots.EXTRA_SNAPSHOT_METADATA, metadata("first-slot")));
        shadowOf(Looper.getMainLooper()).idle();
        PocongGame.saveData.updatePrg(35);
        PocongGame.saveData.flush();

        // Held open elsewhere, so the next load cannot open it.
        Snapshot busy = Games.Snapshots.open(null, "busy-slot", true).await().getSnapshot();
        gpg.handleActivityResult(9009, Activity.RESULT_OK,
                new Intent().putExtra(Snapshots.EXTRA_SNAPSHOT_METADATA, metadata("busy-slot")));
        shadowOf(Looper.getMainLooper()).idle();
        // Released after the failed load so the slot is not left held.
        Games.Snapshots.discardAndClose(null, busy);

        // The failed load keeps both progress 35 and the name stored by the earlier successful
        // load.
        assertEquals(35, PocongGame.saveData.getPrg());
        assertEquals("first-slot", new SaveData().getSnapshotName());
    }

    @Test
    public void cancelledSignInAndSignOutReachTheListener() {
        GooglePlayGames gpg = new GooglePlayGames(activity, "board", listener);
        // Sign-in results (1154) return true. A cancel is reported as canceled, and after the
        // connect in between, result 10001 is reported as signedOut.
        assertTrue(gpg.handleActivityResult(1154, Activity.RESULT_CANCELED, null));
        gpg.connect();
        assertTrue(gpg.handleActivityResult(1154, 10001, null));
        // Signed out: the next saved-games call signs in again.
        gpg.showSavedGames();
        assertEquals(Arrays.asList("canceled", "signedIn", "signedOut", "signedIn"), events);
    }

    /** Connects with the game remembering that snapshot name (none there yet), saves to it, returns its map. */
    private static Map<?, ?> saveTo(String name, GooglePlayGames gpg) throws Exception {
        // Flushed before connect, so the instance finds the name in the stored preferences.
        PocongGame.saveData.setSnapshotName(name);
        PocongGame.saveData.flush();
        gpg.connect();
        gpg.startNewSnapshot();
        shadowOf(Looper.getMainLooper()).idle();
        return snapshotMap(name);
    }

    private static Map<?, ?> snapshotMap(String name) throws Exception {
        // The false flag opens only an existing slot; a missing one is not created.
        Snapshot snapshot = Games.Snapshots.open(null, name, false).await().getSnapshot();
        byte[] bytes = snapshot.getSnapshotContents().readFully();
        // Closed without committing so the next open of the slot succeeds; the bytes were already
        // copied out.
        Games.Snapshots.discardAndClose(null, snapshot);
        // The contents are a Java-serialized map, which the tests compare with the preference map.
        return (Map<?, ?>) new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
    }

    private static SnapshotMetadata metadata(final String name) {
        return new SnapshotMetadata() {
            public String getUniqueName() { return name; }
            public int describeContents() { return 0; }
            // Only the name is written to the parcel; describeContents returns 0, so no special
            // objects are declared.
            public void writeToParcel(Parcel dest, int flags) { dest.writeString(name); }
        };
    }
}
