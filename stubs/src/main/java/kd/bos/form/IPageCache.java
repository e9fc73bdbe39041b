package kd.bos.form;

/** Stand-in for the form platform's page cache: text values kept for the page across requests. */
public interface IPageCache {
    String get(String key);

    void put(String key, String value);

    void remove(String key);
}
