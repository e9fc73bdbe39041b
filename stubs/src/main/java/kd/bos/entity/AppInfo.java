package kd.bos.entity;

/** Stand-in for the form platform's application description. */
public class AppInfo {
    private final String id;

    public AppInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
