package kd.bos.entity;

/** Stand-in for the form platform's application metadata cache: an application's id is its number. */
public final class AppMetadataCache {
    private AppMetadataCache() {
    }

    public static AppInfo getAppInfo(String appNumber) {
        return new AppInfo(appNumber);
    }
}
