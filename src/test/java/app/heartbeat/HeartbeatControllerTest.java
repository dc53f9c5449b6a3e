/*
 * Wires HeartbeatController and HeartbeatRegistrar through the Firebase component runtime with the
 * Robolectric application, a fresh FirebaseApp, a fixed user agent and a direct executor, so
 * storeHeartbeat and getPayload finish before they return and getResult can be read at once.
 * Payloads are base64url text of gzip-compressed JSON, which decode unwraps in that order. Tests
 * check that a stored beat comes back once with the agent and today's UTC date, that a locked user
 * stores and sends nothing, and that recordHeartbeat gives GLOBAL on the first call of a day and
 * NONE after that.
 */
package app.heartbeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.UserManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.annotations.concurrent.Background;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.components.Qualified;
import com.google.firebase.platforminfo.UserAgentPublisher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatControllerTest {
    /**
     * Runs each task on the calling thread; it serves both as the runtime executor and as the
     * Background executor, so asynchronous work completes inline.
     */
    private static final Executor DIRECT = Runnable::run;

    /** Both component recipes, wired by the real component runtime. */
    private static HeartbeatController controller() {
        Context context = RuntimeEnvironment.getApplication();
        // The name includes System.nanoTime() so every call gets its own app, since initializeApp
        // rejects a name that is already in use.
        FirebaseApp app = FirebaseApp.initializeApp(context, new FirebaseOptions.Builder()
                .setApplicationId("1:1:android:1").setApiKey("key").setProjectId("p").build(), "hb" + System.nanoTime());
        UserAgentPublisher agent = () -> "game/1";
        ComponentRuntime runtime = ComponentRuntime.builder(DIRECT)
                .addComponent(HeartbeatController.getComponent())
                .addComponent(HeartbeatRegistrar.getComponent())
                .addComponent(Component.of(context, Context.class))
                .addComponent(Component.of(app, FirebaseApp.class))
                .addComponent(Component.of(agent, UserAgentPublisher.class))
                .addComponent(Component.of(DIRECT, Qualified.qualified(Background.class, Executor.class)))
                .build();
        HeartbeatController controller = runtime.get(HeartbeatController.class);
        // The runtime must hand out the same instance for HeartbeatChecker, so one object serves
        // both interfaces.
        assertSame(controller, runtime.get(HeartbeatChecker.class));
        return controller;
    }

    private static JSONObject decode(String payload) throws Exception {
        // Undoes the payload layers in reverse: URL-safe Base64, then gzip, then UTF-8 JSON text.
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getUrlDecoder().decode(payload)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return new JSONObject(out.toString(StandardCharsets.UTF_8));
    }

    @Test
    public void storedHeartbeatComesBackInThePayloadOnce() throws Exception {
        HeartbeatController controller = controller();
        controller.storeHeartbeat();
        String payload = (String) controller.getPayload().getResult();

        // The expected date is today in UTC, formatted yyyy-MM-dd; a fixed locale keeps the digits
        // plain.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd", Locale.UK);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONObject json = decode(payload);
        assertEquals("2", json.getString("version"));
        JSONObject beat = json.getJSONArray("heartbeats").getJSONObject(0);
        assertEquals("game/1", beat.getString("agent"));
        // The dates array must hold exactly one entry, today.
        assertEquals(new JSONArray().put(utc.format(new Date())).toString(), beat.getJSONArray("dates").toString());

        // storage was cleared, and today's beat is not stored a second time
        controller.storeHeartbeat();
        // An empty heartbeats array, not an empty string, is what the payload holds when nothing
        // is stored.
        assertEquals(0, decode((String) controller.getPayload().getResult()).getJSONArray("heartbeats").length());
    }

    @Test
    public void lockedUserStoresAndSendsNothing() throws Exception {
        HeartbeatController controller = controller();
        UserManager users = RuntimeEnvironment.getApplication().getSystemService(UserManager.class);
        // While the user is locked, storeHeartbeat stores nothing and getPayload yields "".
        shadowOf(users).setUserUnlocked(false);
        controller.storeHeartbeat();
        assertEquals("", controller.getPayload().getResult());

        shadowOf(users).setUserUnlocked(true);
        // After unlocking, the payload holds zero heartbeats, which proves the earlier
        // storeHeartbeat kept nothing.
        assertEquals(0, decode((String) controller.getPayload().getResult()).getJSONArray("heartbeats").length());
    }

    @Test
    public void globalHeartbeatIsRecordedOncePerDay() {
        HeartbeatController controller = controller();
        // The first record of the day for this tag is GLOBAL and a repeat the same day is NONE;
        // GLOBAL's numeric value must be 2.
        assertEquals(HeartbeatChecker.HeartbeatType.GLOBAL, controller.recordHeartbeat("fire-iid"));
        assertEquals(HeartbeatChecker.HeartbeatType.NONE, controller.recordHeartbeat("fire-iid"));
        assertEquals(2, HeartbeatChecker.HeartbeatType.GLOBAL.getValue());
    }
}
