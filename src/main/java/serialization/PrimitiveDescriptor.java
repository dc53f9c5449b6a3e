package serialization;

import java.util.List;

import kotlin.KotlinNothingValueException;

/**
 * Descriptor with no child elements. The element count is zero, and every name or index lookup
 * throws IllegalStateException.
 */
public final class PrimitiveDescriptor implements F2.f_2 {
    private final String serialName;
    private final F2.e_2 kind;

    public PrimitiveDescriptor(String serialName, F2.e_2 kind) {
        j2.r_2.e(serialName, "serialName");
        j2.r_2.e(kind, "kind");
        this.serialName = serialName;
        this.kind = kind;
    }

    private final Void throwNoElements() {
        throw new IllegalStateException("Primitive descriptor does not have elements");
    }

    @Override
    public String a() {
        return this.serialName;
    }

    @Override
    public boolean c() {
        return F2.f_2.a_2.c(this);
    }

    @Override
    public int d(String str) {
        j2.r_2.e(str, "name");
        throwNoElements();
        // Unreachable, since throwNoElements always throws; this only satisfies the int return
        // type.
        throw new KotlinNothingValueException();
    }

    @Override
    public F2.e_2 e() {
        return this.kind;
    }

    @Override
    public List f() {
        return F2.f_2.a_2.a(this);
    }

    @Override
    public int g() {
        // With zero elements, no index passed to h, j, k or l is valid.
        return 0;
    }

    @Override
    public String h(int i) {
        throwNoElements();
        throw new KotlinNothingValueException();
    }

    @Override
    public boolean i() {
        return F2.f_2.a_2.b(this);
    }

    @Override
    public List j(int i) {
        throwNoElements();
        throw new KotlinNothingValueException();
    }

    @Override
    public F2.f_2 k(int i) {
        throwNoElements();
        throw new KotlinNothingValueException();
    }

    @Override
    public boolean l(int i) {
        throwNoElements();
        throw new KotlinNothingValueException();
    }

    public String toString() {
        return "PrimitiveDescriptor(" + a() + ")";
    }
}
