package app.heartbeat;

import S0.b_2;

import android.content.Context;
import android.util.Base64OutputStream;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import s0.B_2;
import s0.c_2;

/**
 * Its mutex is the instance monitor, held by recordHeartbeat and by the bodies of both tasks, so
 * storage is never touched by two of them at once.
 */
public class HeartbeatController implements PayloadProvider, HeartbeatChecker {
    private final Context context;
    private final Executor executor;
    private final Set providers;
    private final b_2 storeProvider;
    private final b_2 userAgentProvider;

    private HeartbeatController(final Context context, String storageKey, Set set, b_2 userAgentProvider, Executor executor) {
        this(() -> new HeartbeatStorage(context, storageKey), set, executor, userAgentProvider, context);
    }

    public static c_2 getComponent() {
        final B_2 backgroundExecutor = B_2.a(m0.a_2.class, Executor.class);
        // Declares the dependencies the container must supply, including the background-qualified
        // Executor, and builds the controller from them.
        return c_2.d(HeartbeatController.class, PayloadProvider.class, HeartbeatChecker.class).b(s0.r_2.k(Context.class)).b(s0.r_2.k(com.google.firebase.f_2.class)).b(s0.r_2.o(HeartbeatConsumer.class)).b(s0.r_2.m(a1.i_2.class)).b(s0.r_2.l(backgroundExecutor)).f(container -> new HeartbeatController((Context) container.a(Context.class), ((com.google.firebase.f_2) container.a(com.google.firebase.f_2.class)).o(), container.e(HeartbeatConsumer.class), container.d(a1.i_2.class), (Executor) container.h(backgroundExecutor))).d();
    }

    @Override // app.heartbeat.PayloadProvider
    public Task getPayload() {
        // When q_2.a(context) is false, resolves at once to an empty string without reading or
        // clearing storage.
        return !androidx.core.os.q_2.a(this.context) ? Tasks.forResult("") : Tasks.call(this.executor, () -> {
            synchronized (this) {
                HeartbeatStorage storage = (HeartbeatStorage) this.storeProvider.get();
                List heartbeats = storage.getAllHeartbeats();
                // Storage is cleared right after reading, before encoding. If anything below
                // throws, the task fails and the read heartbeats are not written back.
                storage.deleteAllHeartbeats();
                JSONArray jSONArray = new JSONArray();
                for (int i2 = 0; i2 < heartbeats.size(); i2++) {
                    HeartbeatRecord record = (HeartbeatRecord) heartbeats.get(i2);
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("agent", record.getUserAgent());
                    jSONObject.put("dates", new JSONArray(record.getDates()));
                    jSONArray.put(jSONObject);
                }
                JSONObject jSONObject2 = new JSONObject();
                jSONObject2.put("heartbeats", jSONArray);
                jSONObject2.put("version", "2");
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Payload is gzip-compressed JSON, base64 encoded (URL-safe, no wrap, no padding)
                try (Base64OutputStream base64OutputStream = new Base64OutputStream(byteArrayOutputStream, 11)) {
                    // Streams close inner first: gzip writes its trailer into the base64 stream,
                    // then base64 flushes its last characters. Only after both closes is the
                    // buffer complete.
                    try (GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(base64OutputStream)) {
                        gZIPOutputStream.write(jSONObject2.toString().getBytes("UTF-8"));
                    }
                }
                return byteArrayOutputStream.toString("UTF-8");
            }
        });
    }

    @Override // app.heartbeat.HeartbeatChecker
    public synchronized HeartbeatChecker.HeartbeatType recordHeartbeat(String str) {
        long jCurrentTimeMillis = System.currentTimeMillis();
        HeartbeatStorage storage = (HeartbeatStorage) this.storeProvider.get();
        if (!storage.shouldSendGlobalHeartbeat(jCurrentTimeMillis)) {
            return HeartbeatChecker.HeartbeatType.NONE;
        }
        storage.postHeartbeatCleanUp();
        return HeartbeatChecker.HeartbeatType.GLOBAL;
    }

    public Task storeHeartbeat() {
        // Resolves to null without writing when no HeartbeatConsumer is registered or
        // q_2.a(context) is false.
        return this.providers.size() <= 0 ? Tasks.forResult(null) : !androidx.core.os.q_2.a(this.context) ? Tasks.forResult(null) : Tasks.call(this.executor, () -> {
            synchronized (this) {
                ((HeartbeatStorage) this.storeProvider.get()).storeHeartbeat(System.currentTimeMillis(), ((a1.i_2) this.userAgentProvider.get()).getUserAgent());
            }
            return null;
        });
    }

    /**
     * Storage comes through a provider, so it is only obtained when a task or recordHeartbeat
     * first needs it.
     */
    HeartbeatController(b_2 storeProvider, Set set, Executor executor, b_2 userAgentProvider, Context context) {
        this.storeProvider = storeProvider;
        this.providers = set;
        this.executor = executor;
        this.userAgentProvider = userAgentProvider;
        this.context = context;
    }
}
