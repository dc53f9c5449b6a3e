/*
 * Checks that FieldDescriptor.Builder takes a snapshot at build time. A built descriptor keeps the
 * annotations it had, a later build sees later additions, and equality takes annotations into
 * account.
 */
package app.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.junit.Test;

public class FieldDescriptorTest {
    @Retention(RetentionPolicy.RUNTIME)
    @interface Tag {
        int value();
    }

    @Tag(1)
    private static final int ONE = 1;
    @Tag(2)
    private static final int TWO = 2;

    /**
     * Reads the runtime-retained Tag off one of this class's constants.
     */
    private static Tag tag(String field) throws Exception {
        return FieldDescriptorTest.class.getDeclaredField(field).getAnnotation(Tag.class);
    }

    @Test
    public void builtDescriptorKeepsItsAnnotations() throws Exception {
        FieldDescriptor.Builder builder = FieldDescriptor.builder("id").addAnnotation(tag("ONE"));
        FieldDescriptor built = builder.build();
        // Adding TWO after build leaves the built descriptor with ONE.
        builder.addAnnotation(tag("TWO"));

        assertSame(tag("ONE"), built.getAnnotation(Tag.class));
        // The later build reports TWO for the same annotation type, so the later addition takes
        // its place.
        assertEquals(2, ((Tag) builder.build().getAnnotation(Tag.class)).value());
        assertNull(FieldDescriptor.create("id").getAnnotation(Tag.class));
        // The same name with different annotations is not equal, while the same name with none is.
        assertNotEquals(FieldDescriptor.create("id"), built);
        assertEquals(FieldDescriptor.create("id"), FieldDescriptor.builder("id").build());
    }
}
