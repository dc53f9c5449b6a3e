/*
 * Only abstract getters for operating system facts; the values come from a subclass.
 */
package app.system;

/**
 * Static facts about the device the app runs on.
 */
public abstract class SystemInfo {

    /**
     * The operating system's release, code name and whether the device is rooted.
     */
    public abstract static class OsInfo {
        public abstract String getOsRelease();

        public abstract String getOsCodeName();

        public abstract boolean isRooted();
    }
}
