/*
 * Tests the audio manager against fake assets: an AssetManager subclass answers isLoaded and get
 * from an in-memory map, each sound is a dynamic proxy that records its play calls by name, and
 * the music is a Track that keeps its own playing, looping and volume state. Each test drives the
 * manager through play, playSoundDelayed, playMusic, startMusic, fadeOutMusic, setMuted and
 * update(delta). It then reads the recorded names or the Track fields to see what the manager did.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import testutil.GlStub;

public class AudioManagerTest {
    /**
     * Names of the sounds whose play method was called, in call order; tests compare it to an
     * exact list, so any extra or missing play fails them.
     */
    private final List<String> played = new ArrayList<>();
    /**
     * Keyed by folder plus file name, so the manager, built with the folders "sounds" and
     * "musics", must join folder and name to find anything here.
     */
    private final Map<String, Object> assets = new HashMap<>();
    private AudioManager audio;

    /** A track that keeps its state, so the test can read what the manager did to it. */
    static class Track implements Music {
        boolean playing;
        boolean looping;
        float volume;
        /**
         * The completion listener the manager registers, if any; end() calls it to act out a
         * finished track.
         */
        OnCompletionListener done;

        /** The end of a track that does not loop, as the backend reports it. */
        void end() {
            playing = false;
            if (done != null) done.onCompletion(this);
        }

        public void play() { playing = true; }
        public void pause() { playing = false; }
        public void stop() { playing = false; }
        public boolean isPlaying() { return playing; }
        public void setLooping(boolean l) { looping = l; }
        public boolean isLooping() { return looping; }
        public void setVolume(float v) { volume = v; }
        public float getVolume() { return volume; }
        public void setPan(float pan, float v) { }
        public void setPosition(float p) { }
        public float getPosition() { return 0; }
        public void dispose() { }
        public void setOnCompletionListener(OnCompletionListener l) { done = l; }
    }

    /**
     * Only calls named play are recorded; any method returning long gets 0L, which covers the play
     * overloads that return an id, and all others get null.
     */
    private Sound sound(String name) {
        return (Sound) Proxy.newProxyInstance(Sound.class.getClassLoader(), new Class<?>[] {Sound.class},
            (p, m, args) -> {
                if (m.getName().equals("play")) played.add(name);
                return m.getReturnType() == long.class ? 0L : null;
            });
    }

    @Before
    public void setUp() {
        GlStub.headless();
        assets.put("sounds/coin.ogg", sound("coin"));
        // Only an mp3 exists for cash, so play("cash.ogg") recording "cash" shows the manager
        // falls back to the .mp3 name when the .ogg is not loaded.
        assets.put("sounds/cash.mp3", sound("cash"));
        assets.put("musics/energy.ogg", new Track());
        // Overriding isLoaded and get means no file is ever read; type.cast throws
        // ClassCastException if a path holds the wrong kind of asset.
        AssetManager manager = new AssetManager() {
            @Override
            public synchronized boolean isLoaded(String fileName, Class type) {
                return assets.containsKey(fileName);
            }

            @Override
            public synchronized <T> T get(String fileName, Class<T> type) {
                return type.cast(assets.get(fileName));
            }
        };
        audio = new AudioManager(manager, "sounds", "musics");
    }

    @Test
    public void playsSoundsNowOrLaterWithMp3Fallback() {
        audio.play("coin.ogg");
        audio.play("cash.ogg");
        audio.playSoundDelayed("coin.ogg", 0.05f);
        assertEquals(List.of("coin", "cash"), played);
        // The delayed coin is due after 0.05 s: after the first 0.03 s it is not due yet, and
        // after the second the total of 0.06 s has passed it, so coin is recorded exactly once
        // more.
        audio.update(0.03f);
        audio.update(0.03f);
        assertEquals(List.of("coin", "cash", "coin"), played);
    }

    @Test
    public void loopsMusicAndFadesItOut() {
        Track track = (Track) assets.get("musics/energy.ogg");
        audio.playMusic("energy.ogg");
        // playMusic is expected to start the track looping at full volume 1.
        assertTrue(track.playing && track.looping);
        assertEquals(1f, track.volume, 0.001f);

        // Fading over 0.3 s in 0.03 s steps: after one step the volume is below 1 but the track
        // still plays; after 13 steps, 0.39 s in all, the fade is over and the track must be
        // stopped.
        audio.fadeOutMusic("energy.ogg", 0.3f);
        audio.update(0.03f);
        assertTrue(track.volume < 1f && track.playing);
        for (int i = 0; i < 12; i++) {
            audio.update(0.03f);
        }
        assertFalse(track.playing);
    }

    @Test
    public void muteStopsMusicAndDropsSounds() {
        Track track = (Track) assets.get("musics/energy.ogg");
        // The call by itself must not start the track; four updates of 0.033 s then pass while
        // muted, 0.132 s in all, more than the 0.1 given, and the track must still be silent.
        audio.startMusic("energy.ogg", false, 0.5f, 0.1f);
        assertFalse(track.playing);
        audio.setMuted(true);
        audio.update(0.033f);
        audio.update(0.033f);
        audio.update(0.033f);
        audio.update(0.033f);
        audio.play("coin.ogg");
        assertFalse(track.playing);
        assertEquals(List.of(), played);

        audio.setMuted(false);
        // Unmuting starts the pending track, at the 0.5 volume passed to startMusic.
        assertTrue(track.playing);
        assertEquals(0.5f, track.volume, 0.001f);
    }

    @Test
    public void aTrackStartedWhileMutedPlaysAgainAfterItEnds() {
        // end() clears playing and calls the listener the manager registered; the second
        // startMusic must then start the same track again.
        Track track = (Track) assets.get("musics/energy.ogg");
        audio.setMuted(true);
        audio.startMusic("energy.ogg", false, 1, 0);
        audio.setMuted(false);
        assertTrue(track.playing);

        track.end();
        audio.startMusic("energy.ogg", false, 1, 0);
        assertTrue(track.playing);
    }
}
