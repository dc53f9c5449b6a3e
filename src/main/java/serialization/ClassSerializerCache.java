package serialization;

import java.util.concurrent.ConcurrentHashMap;

final class ClassSerializerCache implements E0_2 {
    private final i2.l_2 factory;
    private final ConcurrentHashMap cache;

    public ClassSerializerCache(i2.l_2 compute) {
        j2.r_2.e(compute, "compute");
        this.factory = compute;
        this.cache = new ConcurrentHashMap();
    }

    @Override
    public D2.c_2 a(p2.b_2 key) {
        j2.r_2.e(key, "key");
        ConcurrentHashMap concurrentHashMap = this.cache;
        Class javaClass = h2.a_2.a(key);
        // Keyed by Java class, so distinct keys resolving to one class share an entry.
        Object obj = concurrentHashMap.get(javaClass);
        if (obj == null) {
            obj = new m_2((D2.c_2) this.factory.invoke(key));
            // Racing threads may each run the factory; putIfAbsent keeps the first stored result
            // for everyone.
            Object putIfAbsent = concurrentHashMap.putIfAbsent(javaClass, obj);
            if (putIfAbsent != null) {
                obj = putIfAbsent;
            }
        }
        return ((m_2) obj).a;
    }
}
