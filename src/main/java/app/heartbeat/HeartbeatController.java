/*
 * Records heartbeat timestamps with user-agent strings in HeartbeatStorage and turns them into a
 * compressed payload. storeHeartbeat writes one entry per call on the background executor,
 * recordHeartbeat decides whether a global heartbeat is due now, and getPayload drains all stored
 * entries into gzip-compressed, base64-encoded JSON. All storage access runs under this object's
 * monitor, whether from the synchronized method or the synchronized blocks in the task lambdas, so
 * reads, deletes and writes never interleave. Both Task-returning methods skip storage while the
 * device user is still locked.
 */
package app.heartbeat;

import com.google.firebase.inject.Provider;

import androidx.core.os.UserManagerCompat;

import android.content.Context;
import android.util.Base64;
import android.util.Base64OutputStream;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.annotations.concurrent.Background;
import com.google.firebase.heartbeatinfo.HeartBeatConsumer;
import com.google.firebase.platforminfo.UserAgentPublisher;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;
import com.google.firebase.components.Qualified;

public class HeartbeatController implements PayloadProvider, HeartbeatChecker {
    private final Context context;
    private final Executor executor;
    private final Set consumers;
    /**
     * Yields the HeartbeatStorage to use; with the private constructor each get() builds a new
     * HeartbeatStorage over the same context and key, so no storage instance is kept between
     * calls.
     */
    private final Provider storeProvider;
    private final Provider userAgentProvider;

    private HeartbeatController(final Context context, String storageKey, Set consumers, Provider userAgentProvider, Executor executor) {
        this(() -> new HeartbeatStorage(context, storageKey), consumers, executor, userAgentProvider, context);
    }

    public static Component getComponent() {
        final Qualified backgroundExecutor = Qualified.qualified(Background.class, Executor.class);
        // Registers one instance under HeartbeatController, PayloadProvider and HeartbeatChecker;
        // the FirebaseApp's persistence key becomes the storage key, and the user agent comes
        // through a provider so it is only resolved when a heartbeat is stored.
        return Component.builder(HeartbeatController.class, PayloadProvider.class, HeartbeatChecker.class).add(Dependency.required(Context.class)).add(Dependency.required(FirebaseApp.class)).add(Dependency.setOf(HeartBeatConsumer.class)).add(Dependency.requiredProvider(UserAgentPublisher.class)).add(Dependency.required(backgroundExecutor)).factory(container -> new HeartbeatController(container.get(Context.class), container.get(FirebaseApp.class).getPersistenceKey(), container.setOf(HeartBeatConsumer.class), container.getProvider(UserAgentPublisher.class), (Executor) container.get(backgroundExecutor))).build();
    }

    @Override
    public Task getPayload() {
        // While the user is still locked, resolves at once to an empty string without reading or
        // clearing storage.
        return !UserManagerCompat.isUserUnlocked(this.context) ? Tasks.forResult("") : Tasks.call(this.executor, () -> {
            synchronized (this) {
                HeartbeatStorage storage = (HeartbeatStorage) this.storeProvider.get();
                // Reading and then deleting inside the same lock means each stored heartbeat goes
                // into exactly one payload, with no write slipping in between.
                List heartbeats = storage.getAllHeartbeats();
                storage.deleteAllHeartbeats();
                JSONArray entries = new JSONArray();
                for (int i = 0; i < heartbeats.size(); i++) {
                    HeartbeatRecord record = (HeartbeatRecord) heartbeats.get(i);
                    JSONObject entry = new JSONObject();
                    entry.put("agent", record.getUserAgent());
                    entry.put("dates", new JSONArray(record.getDates()));
                    entries.put(entry);
                }
                JSONObject payload = new JSONObject();
                payload.put("heartbeats", entries);
                payload.put("version", "2");
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Payload is gzip-compressed JSON, base64 encoded (URL-safe, no wrap, no padding)
                try (Base64OutputStream base64OutputStream = new Base64OutputStream(byteArrayOutputStream, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING)) {
                    // The gzip stream wraps the base64 stream, and try-with-resources closes gzip
                    // first so its trailer is written into base64 before base64 closes and flushes
                    // its final characters; only then is the buffer read. A JSONException or
                    // IOException makes the returned Task fail.
                    try (GZIPOutputStream gzipOutputStream = new GZIPOutputStream(base64OutputStream)) {
                        gzipOutputStream.write(payload.toString().getBytes("UTF-8"));
                    }
                }
                return byteArrayOutputStream.toString("UTF-8");
            }
        });
    }

    @Override
    public synchronized HeartbeatChecker.HeartbeatType recordHeartbeat(String tag) {
        long now = System.currentTimeMillis();
        HeartbeatStorage storage = (HeartbeatStorage) this.storeProvider.get();
        // Only NONE or GLOBAL is ever returned; when a global heartbeat is due, storage cleanup
        // runs before GLOBAL is reported. The tag is not used.
        if (!storage.shouldSendGlobalHeartbeat(now)) {
            return HeartbeatChecker.HeartbeatType.NONE;
        }
        storage.postHeartbeatCleanUp();
        return HeartbeatChecker.HeartbeatType.GLOBAL;
    }

    public Task storeHeartbeat() {
        // Resolves to null without writing when no HeartBeatConsumer is registered or
        // the user is still locked.
        return this.consumers.size() <= 0 ? Tasks.forResult(null) : !UserManagerCompat.isUserUnlocked(this.context) ? Tasks.forResult(null) : Tasks.call(this.executor, () -> {
            // The lambda's this is the controller, so this block shares the monitor used by
            // recordHeartbeat and getPayload.
            synchronized (this) {
                ((HeartbeatStorage) this.storeProvider.get()).storeHeartbeat(System.currentTimeMillis(), ((UserAgentPublisher) this.userAgentProvider.get()).getUserAgent());
            }
            return null;
        });
    }

    HeartbeatController(Provider storeProvider, Set consumers, Executor executor, Provider userAgentProvider, Context context) {
        this.storeProvider = storeProvider;
        this.consumers = consumers;
        this.executor = executor;
        this.userAgentProvider = userAgentProvider;
        this.context = context;
    }
}
