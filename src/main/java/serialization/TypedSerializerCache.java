package serialization;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

final class TypedSerializerCache implements p0_2 {
    private final i2.p_2 factory;
    private final ConcurrentHashMap cache;

    public TypedSerializerCache(i2.p_2 compute) {
        j2.r_2.e(compute, "compute");
        this.factory = compute;
        this.cache = new ConcurrentHashMap();
    }

    @Override
    public Object a(p2.b_2 key, List list) {
        j2.r_2.e(key, "key");
        j2.r_2.e(list, "types");
        ConcurrentHashMap concurrentHashMap = this.cache;
        Class javaClass = h2.a_2.a(key);
        // Outer map is keyed by Java class. The inner map is keyed by the type list, so equal
        // lists reuse one entry.
        Object obj = concurrentHashMap.get(javaClass);
        if (obj == null) {
            obj = new o0_2();
            // On a race, putIfAbsent keeps the first holder, so all threads share one inner map.
            Object putIfAbsent = concurrentHashMap.putIfAbsent(javaClass, obj);
            if (putIfAbsent != null) {
                obj = putIfAbsent;
            }
        }
        ConcurrentHashMap serializers = o0_2.a((o0_2) obj);
        Object obj2 = serializers.get(list);
        if (obj2 == null) {
            Object result;
            // A throwing factory is caught here, not propagated. The result built from the
            // throwable is cached like a success, so the factory isn't run again.
            try {
                result = X1.q_2.b((D2.c_2) this.factory.j(key, list));
            } catch (Throwable th) {
                result = X1.q_2.b(X1.r_2.a(th));
            }
            obj2 = X1.q_2.a(result);
            Object putIfAbsent2 = serializers.putIfAbsent(list, obj2);
            if (putIfAbsent2 != null) {
                obj2 = putIfAbsent2;
            }
        }
        j2.r_2.d(obj2, "serializers.getOrPut(typ\u2026 { producer() }\n        }");
        return ((X1.q_2) obj2).j();
    }
}
