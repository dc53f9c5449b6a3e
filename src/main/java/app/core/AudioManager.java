/*
 * Plays named sound effects and music tracks that an AssetManager has already loaded. Each name is
 * looked up under a sound or music directory, with a fallback to an .mp3 file of the same base
 * name when the given name is not loaded. Each started track gets a pooled MusicEntry in
 * playingMusic, holding its base volume, start delay and fade state. update(delta) must be called
 * every frame to advance fades, start delayed tracks and fire delayed sounds, which wait as pooled
 * SoundEntry objects. Every volume set goes through applyVolume, which multiplies the entry's base
 * volume by the global musicVolume.
 */
package app.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

public class AudioManager {
    /**
     * Per-track state for one started track: volume is the base volume before the global scale,
     * playDelay counts down to the first play, and active marks a fade in progress whose direction
     * is given by the sign of fadeSpeed.
     */
    private static class MusicEntry implements Pool.Poolable {
        public String name;
        public boolean looping;
        public float volume = 1;
        public Music music;
        public float playDelay;
        public float fadeSpeed;
        public boolean active = false;
        /**
         * Volume at which update ends a fade: the requested target for a fade-in, 0 for a
         * fade-out.
         */
        private float fadeTarget = 1;

        public MusicEntry() {}

        /**
         * Runs when the pool takes the entry back. fadeSpeed and fadeTarget keep their old values,
         * but active is cleared, so update ignores them until the next fadeIn or fadeOut sets them
         * again.
         */
        public void reset() {
            name = null;
            looping = false;
            volume = 1;
            music = null;
            playDelay = 0;
            active = false;
        }

        public void init(String name, boolean looping, float volume, Music music, float startDelay) {
            this.name = name;
            this.looping = looping;
            this.volume = volume;
            this.music = music;
            playDelay = startDelay;
        }

        public void finish() {
            active = false;
        }

        public void advanceFade(float delta) {
            // called on every update to advance the fade.
            volume += (delta * fadeSpeed);
            // Only a fade-out is clamped, at 0; a fade-in may step past its target, and update
            // ends it once volume exceeds fadeTarget.
            if (volume < 0 && fadeSpeed < 0) {
                volume = 0;
            }
        }

        public void clearFade() {
            active = false;
            fadeTarget = 1;
        }

        /** Fades in to targetVolume over time */
        public void fadeIn(float targetVolume, float fadeTime) {
            active = true;
            fadeTarget = targetVolume;
            // Speed is measured from 0, not from the current volume: a target of 0.8 over 2
            // seconds gives 0.4 per second. The fade therefore lasts fadeTime only when it starts
            // at volume 0, as it does from playMusicWithFade.
            fadeSpeed = fadeTarget / fadeTime;
        }

        /** Fades this music from its current volume to 0 */
        public void fadeOut(float fadeTime) {
            active = true;
            fadeTarget = 0;
            // Speed is chosen so the current volume reaches 0 in fadeTime: from 0.6 over 3 seconds
            // it drops 0.2 per second.
            fadeSpeed = -volume / fadeTime;
        }
    }

    /**
     * A sound waiting in pendingSounds; delay is the seconds still to wait before update plays it
     * at volume.
     */
    private static class SoundEntry implements Pool.Poolable {
        public float delay;
        public String name;
        public float volume;

        public void reset() {
            name = null;
            delay = 0;
        }
    }

    private String soundDirectory;
    private String musicDirectory;

    /**
     * Holds every track started and not yet stopped or completed, including muted tracks and
     * tracks still waiting out their delay; lookups by name search it linearly.
     */
    private Array<MusicEntry> playingMusic = new Array<MusicEntry>();
    private Array<SoundEntry> pendingSounds = new Array<SoundEntry>();

    private Pool<SoundEntry> soundPool = new Pool<SoundEntry>() {
        protected SoundEntry newObject() {
            return new SoundEntry();
        }
    };

    private Pool<MusicEntry> musicPool = new Pool<MusicEntry>() {
        protected MusicEntry newObject() {
            return new MusicEntry();
        }
    };

    private AssetManager assetManager;
    private boolean musicMuted;
    private boolean soundMuted;

    private float musicVolume = 1;

    /**
     * Attached to a track whenever it is set playing; when that Music reports completion, its
     * entry is found by instance identity, removed and returned to the pool.
     */
    private Music.OnCompletionListener completionListener = new Music.OnCompletionListener() {
        @Override
        public void onCompletion(Music music) {
            MusicEntry toRemove = null;
            for (MusicEntry e : playingMusic) {
                if (e.music == music) {
                    toRemove = e;
                    break;
                }
            }
            if (toRemove != null) {
                playingMusic.removeValue(toRemove, true);
                musicPool.free(toRemove);
            }
        }
    };

    /**
     * Scratch lists filled while update walks playingMusic and pendingSounds, then processed
     * afterwards, so nothing is removed from those lists while they are being indexed.
     */
    private Array<MusicEntry> finishedMusic = new Array<MusicEntry>();
    private Array<SoundEntry> finishedSounds = new Array<SoundEntry>();

    /**
     * Prefilling creates three entries of each kind up front, so early calls reuse them instead of
     * allocating.
     */
    public AudioManager(AssetManager assetManager, String soundSubDir,  String musicSubDir) {
        soundDirectory = soundSubDir;
        musicDirectory = musicSubDir;
        this.assetManager = assetManager;
        UiUtils.prefillPool(3, soundPool);
        UiUtils.prefillPool(3, musicPool);
    }

    /**
     * Matches an entry by the exact name or by the name's .mp3 form, since startMusic stores
     * whichever file it actually found. A name with no dot yields a null alternative, which never
     * equals a stored name.
     */
    private MusicEntry findMusicEntry(String name) {
        for (MusicEntry e : playingMusic) {
            if (e.name.equals(name)) {
                return e;
            } else {
                String toAlt = toMp3Name(name);
                if (e.name.equals(toAlt)) {
                    return e;
                }
            }
        }
        return null;
    }

    private String toMp3Name(String sourceName) {
        // Cuts at the last dot, so "theme.ogg" becomes "theme.mp3" and "a.b.ogg" becomes "a.b.mp3".
        // A name with no dot gives null.
        int extPoint = sourceName.lastIndexOf(".");
        if (extPoint == -1) return null;
        return sourceName.substring(0, extPoint) + ".mp3";
    }

    // Sets volume based on music volume
    private void applyVolume(Music music, float baseVolume) {

        music.setVolume(baseVolume * musicVolume);
    }

    /**
     * Returns the loaded sound for fileName, or else for its .mp3 form; when neither is loaded it
     * logs and returns null, and playSoundAt then skips playback.
     */
    public Sound getSound(String fileName) {
        if (assetManager.isLoaded(soundDirectory + "/" + fileName, Sound.class)) {
            return assetManager.get(soundDirectory + "/" + fileName, Sound.class);
        } else {
            String altName = toMp3Name(fileName);
            if (altName != null && assetManager.isLoaded(soundDirectory + "/" + altName, Sound.class)) {
                return assetManager.get(soundDirectory + "/" + altName, Sound.class);
            }
        }
        Gdx.app.log("Media", fileName + " not loaded");
        return null;
    }

    public Music playMusic(String fileName) {
        return startMusic(fileName, true, 1, 0);
    }

    /** Start playing music, with optional delay. */
    public Music startMusic(String fileName, boolean looping, float baseVolume, float delay) {
        // see if already playing
        for (MusicEntry e : playingMusic) {
            // A track already listed is not restarted: any fade is cancelled, leaving the volume
            // where the fade left it, and the loaded Music is returned.
            if (e.name.equals(fileName)) {
                e.clearFade(); // if already playing, abort any fade in progress
                return assetManager.get(musicDirectory + "/" + fileName, Music.class);
            } else {
                String altName = toMp3Name(fileName);
                if (e.name.equals(altName)) {
                    e.clearFade(); // if already playing, abort any fade in progress
                    return assetManager.get(musicDirectory + "/" + altName, Music.class);
                }
            }
        }

        // A new entry is listed even while music is muted, so setMusicMuted(false) can play it
        // later. Looping, volume, the listener and playback are set up only when not muted.
        if (assetManager.isLoaded(musicDirectory + "/" + fileName, Music.class)) {
            Music music = assetManager.get(musicDirectory + "/" + fileName, Music.class);

            MusicEntry entry = musicPool.obtain();
            entry.init(fileName, looping, baseVolume, music, delay);
            playingMusic.add(entry);

            if (!musicMuted) {
                music.setLooping(looping);
                applyVolume(music, baseVolume);

                music.setOnCompletionListener(completionListener);

                // A nonzero delay leaves the track stopped; update counts playDelay down and calls
                // play when it reaches 0.
                if (delay == 0) {
                    music.play();
                }
            }
            return music;
        } else { // try an mp3 instead.
            // Same steps as above, but the entry stores the .mp3 name, so later lookups by
            // stopMusic and setMusicVolume resolve to that file.
            String altName = toMp3Name(fileName);
            if (altName != null && assetManager.isLoaded(musicDirectory + "/" + altName, Music.class)) {
                Music music = assetManager.get(musicDirectory + "/" + altName, Music.class);

                MusicEntry entry = musicPool.obtain();
                entry.init(altName, looping, baseVolume, music, delay);
                playingMusic.add(entry);

                if (!musicMuted) {
                    music.setLooping(looping);
                    applyVolume(music, baseVolume);

                    music.setOnCompletionListener(completionListener);

                    if (delay == 0) {
                        music.play();
                    }
                }
                return music;
            }
        }

        // Null when neither file is loaded; nothing is listed in that case.
        return null;
    }

    /** Begin to play music with fading in. */
    public Music playMusicWithFade(String fileName, boolean looping, float targetVolume, float fadeTime) {
        // start with 0 volume
        Music result = startMusic(fileName, looping, 0, 0);
        // The lookup happens after startMusic, which may have stored the mp3 name.
        MusicEntry entry = findMusicEntry(fileName);
        // The track was started at base volume 0, so the fade-in raises it by
        // targetVolume/fadeTime per second from silence on each update.
        if (entry != null) {
            entry.fadeIn(targetVolume, fadeTime);
            applyVolume(entry.music, entry.volume);
        }
        return result;
    }

    public void play(String fileName) {
        playSoundDelayed(fileName, 0);
    }

    public void playSoundDelayed(String fileName, float delay) {
        playSoundAt(fileName, delay, 1);
    }

    /**
     * While sound is muted the request is dropped rather than queued, so a delayed sound asked for
     * during mute never plays. A positive delay queues a pooled entry for update.
     */
    public void playSoundAt(String fileName, float delay, float volume) {
        if (!soundMuted) {
            if (delay > 0) {
                SoundEntry entry = soundPool.obtain();
                entry.name = fileName;
                entry.delay = delay;
                entry.volume = volume;
                pendingSounds.add(entry);
            } else {
                Sound s = getSound(fileName);
                if (s != null) s.play(volume);
            }
        }
    }

    /** apply volume scale to all music */
    public void setMusicVolume(float volume) {
        // Rescales every listed track at once; each entry's base volume is left unchanged, so a
        // value of 0.5 turns a track with base 0.8 to 0.4.
        musicVolume = volume;
        for (MusicEntry e : playingMusic) {
            applyVolume(assetManager.get(musicDirectory + "/" + e.name, Music.class), e.volume);
        }
    }

    public void setMusicMuted(boolean muted) {
        // Acts only on a change, so repeated calls do not restart tracks. Muting stops every
        // listed track, and unmuting plays each one again, a delayed one once its delay is over.
        if (muted != musicMuted) { // change state
            musicMuted = muted;
            for (MusicEntry e : playingMusic) {
                if (musicMuted) {
                    assetManager.get(musicDirectory + "/" + e.name, Music.class).stop();
                } else { // unmuted
                    Music m = assetManager.get(musicDirectory + "/" + e.name, Music.class);
                    m.setLooping(e.looping);
                    applyVolume(m, e.volume);
                    m.setOnCompletionListener(completionListener);
                    if (e.playDelay <= 0) m.play();
                }
            }
        }
    }

    public void setMuted(boolean muted) {
        setMusicMuted(muted);
        setSoundMuted(muted);
    }

    public void setSoundMuted(boolean muted) {
        soundMuted = muted;
    }

    /**
     * Resolves the Music by the loaded name or its .mp3 form, stops it and clears its listener,
     * then removes and frees the entry stored under the resolved name. A name that matches no
     * loaded file does nothing.
     */
    public void stopMusic(String musName) {
        if (musName != null) {
            Music current = null;
            if (assetManager.isLoaded(musicDirectory + "/" + musName, Music.class)) {
                current = assetManager.get(musicDirectory + "/" + musName, Music.class);
            } else { // see if mp3 is loaded.
                musName = toMp3Name(musName);
                if (assetManager.isLoaded(musicDirectory + "/" + musName, Music.class)) {
                    current = assetManager.get(musicDirectory + "/" + musName, Music.class);
                }
            }

            if (current != null) {
                current.stop();
                current.setOnCompletionListener(null); // remove listener
                // remove entry
                MusicEntry toRemove = null;
                for (MusicEntry e : playingMusic) {
                    if (e.name.equals(musName)) {
                        toRemove = e;
                        break;
                    }
                }
                if (toRemove != null) {
                    playingMusic.removeValue(toRemove, true);
                    musicPool.free(toRemove);
                }
            }
        }
    }

    /** Fades out and stops music of the given name */
    public void fadeOutMusic(String name, float fadeTime) {
        if (name != null) {
            MusicEntry e = findMusicEntry(name);
            if (e != null) e.fadeOut(fadeTime);
        }
    }

    public void update(float delta) {
        // limit max step value
        if (delta > .033f) {
            delta = .033f;
        }

        for (int i = 0; i < playingMusic.size; i++) {
            MusicEntry entry = playingMusic.get(i);
            if (entry.active) {
                entry.advanceFade(delta);
                applyVolume(entry.music, entry.volume);

                // check completion
                if (entry.fadeSpeed > 0) { // fading in
                    // A fade-in ends only once volume has passed the target, so the track is left
                    // slightly above fadeTarget. A fadeSpeed of 0 takes the fade-out branch.
                    if (entry.volume > entry.fadeTarget) {
                        entry.finish();
                    }
                } else { // fading out
                    if (entry.volume <= 0) {
                        entry.finish();
                        finishedMusic.add(entry); // must delegate stop to avoid concurrent iterate mod exception.
                    }
                }

            }

            // The delay counts down independently of fades, so a delayed track can fade in before
            // it starts playing.
            if (entry.playDelay > 0) {
                entry.playDelay -= delta;
                if (entry.playDelay <= 0) {
                    entry.playDelay = 0;
                    if (!musicMuted) { // in case change during delay
                        entry.music.play();
                    }
                }
            }
        }
        // Tracks whose fade-out reached 0 are stopped and freed only after the loop, through
        // stopMusic and the name each entry stores.
        if (finishedMusic.size > 0) {
            for (MusicEntry e : finishedMusic) {
                stopMusic(e.name);
            }
            finishedMusic.clear();
        }

        // sounds
        for (int i = 0; i < pendingSounds.size; i++) {
            SoundEntry entry = pendingSounds.get(i);
            entry.delay -= delta;
            // A sound fires only once its delay drops below 0, so one whose delay is used up
            // exactly waits one more frame. Passing delay 0 plays it at once, or not at all if
            // sound was muted meanwhile.
            if (entry.delay < 0) {
                finishedSounds.add(entry);
                playSoundAt(entry.name, 0, entry.volume);
            }
        }
        // Played entries are removed by identity and returned to the pool after the walk.
        if (finishedSounds.size > 0) {
            for (SoundEntry e : finishedSounds) {
                pendingSounds.removeValue(e, true);
                soundPool.free(e);
            }
            finishedSounds.clear();
        }
    }
}
