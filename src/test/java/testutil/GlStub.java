/*
 * Gives tests a GL20 made by a dynamic proxy that draws nothing but answers just enough for
 * shaders to compile and link and for framebuffers to be complete, so libGDX objects that need GL
 * can be built. headless() starts a headless application if none exists, then installs this proxy
 * as Gdx.gl and Gdx.gl20.
 */
package testutil;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

/** Headless libGDX for tests: a do-nothing GL20 whose shaders compile, so batches and stages construct. */
public final class GlStub {
    private GlStub() {}

    public static GL20 create() {
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class},
            (proxy, m, args) -> {
                String n = m.getName();
                switch (n) {
                    case "hashCode": return System.identityHashCode(proxy);
                    case "equals": return proxy == args[0];
                    case "toString": return "GlStub";
                    // A nonzero handle, since 0 means that creation failed.
                    case "glCreateShader": case "glCreateProgram": return 1;
                    case "glCheckFramebufferStatus": return GL20.GL_FRAMEBUFFER_COMPLETE;
                    default: break;
                }
                // Status queries write 1 for compile and link status and 0 for any other
                // parameter, at the buffer's position without moving it.
                if ((n.equals("glGetShaderiv") || n.equals("glGetProgramiv")) && args[2] instanceof IntBuffer) {
                    int pname = (Integer) args[1];
                    IntBuffer b = (IntBuffer) args[2];
                    b.put(b.position(), (pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS) ? 1 : 0);
                    return null;
                }
                // Every other call returns a zero of its return type, the empty string for String,
                // and null for objects and void.
                Class<?> r = m.getReturnType();
                if (r == boolean.class) return false;
                if (r == int.class) return 0;
                if (r == long.class) return 0L;
                if (r == float.class) return 0f;
                if (r == String.class) return "";
                return null;
            });
    }

    /** Starts a headless application once (render never runs) and installs the GL stub. */
    public static synchronized void headless() {
        if (Gdx.app == null) {
            HeadlessApplicationConfiguration cfg = new HeadlessApplicationConfiguration();
            cfg.updatesPerSecond = -1;
            new HeadlessApplication(new ApplicationAdapter() {}, cfg);
        }
        Gdx.gl = Gdx.gl20 = create();
        // Cleared so that code checking for GL30 takes the GL20 path.
        Gdx.gl30 = null;
    }
}
