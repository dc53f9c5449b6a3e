/*
 * Checks the value behaviour of OsData. It equals any SystemInfo.OsInfo reporting the same
 * release, code name and root flag, and its hash depends only on those fields. toString uses a
 * fixed layout, and the constructor rejects nulls with a message naming the field.
 */
package app.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class OsDataTest {
    @Test
    public void equalValuesMatchAcrossImplementations() {
        OsData data = new OsData("15", "VanillaIceCream", false);
        SystemInfo.OsInfo other = new SystemInfo.OsInfo() {
            public String getOsRelease() { return "15"; }
            public String getOsCodeName() { return "VanillaIceCream"; }
            public boolean isRooted() { return false; }
        };
        // The other side is an anonymous OsInfo, so equality is decided through the interface's
        // getters rather than by class.
        assertEquals(data, other);
        assertEquals(data.hashCode(), new OsData("15", "VanillaIceCream", false).hashCode());
        // A different root flag alone makes two otherwise equal values unequal.
        assertNotEquals(data, new OsData("15", "VanillaIceCream", true));
        assertEquals("OsData{osRelease=15, osCodeName=VanillaIceCream, isRooted=false}", data.toString());
    }

    @Test
    public void nullsAreRejected() {
        // Each null is reported by a NullPointerException whose message names the rejected field.
        assertEquals("Null osRelease", assertThrows(NullPointerException.class, () -> new OsData(null, "x", false)).getMessage());
        assertEquals("Null osCodeName", assertThrows(NullPointerException.class, () -> new OsData("x", null, false)).getMessage());
    }
}
