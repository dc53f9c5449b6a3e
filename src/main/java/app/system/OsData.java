/*
 * Immutable value holding an OS release string, a code name and a rooted flag behind the
 * SystemInfo.OsInfo getters. The constructor rejects null strings with a NullPointerException, so
 * equals, hashCode and toString use the fields without null checks.
 */
package app.system;

final class OsData extends SystemInfo.OsInfo {

    private final String osRelease;
    private final String osCodeName;
    private final boolean isRooted;

    OsData(String osRelease, String osCodeName, boolean isRooted) {
        if (osRelease == null) {
            throw new NullPointerException("Null osRelease");
        }
        this.osRelease = osRelease;
        if (osCodeName == null) {
            throw new NullPointerException("Null osCodeName");
        }
        this.osCodeName = osCodeName;
        this.isRooted = isRooted;
    }

    @Override
    public boolean isRooted() {
        return isRooted;
    }

    @Override
    public String getOsCodeName() {
        return osCodeName;
    }

    @Override
    public String getOsRelease() {
        return osRelease;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any OsInfo implementation compares equal when its getters return the same three values,
        // not just another OsData.
        if (o instanceof SystemInfo.OsInfo) {
            SystemInfo.OsInfo that = (SystemInfo.OsInfo) o;
            return (osRelease.equals(that.getOsRelease()))
                    && (osCodeName.equals(that.getOsCodeName()))
                    && (isRooted == that.isRooted());
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h$ = 1;
        // Each field is folded in by multiplying by 1000003 and XOR-ing its hash; the boolean maps
        // to 1231 or 1237, matching Boolean.hashCode.
        h$ *= 1000003;
        h$ ^= osRelease.hashCode();
        h$ *= 1000003;
        h$ ^= osCodeName.hashCode();
        h$ *= 1000003;
        h$ ^= isRooted ? 1231 : 1237;
        return h$;
    }

    @Override
    public String toString() {
        return "OsData{"
                + "osRelease=" + osRelease + ", "
                + "osCodeName=" + osCodeName + ", "
                + "isRooted=" + isRooted
                + "}";
    }

}
