// Stand-in for the Cosmic platform's page cache (kd.bos): text values kept per opened form between its events.
package kd.bos.form;

public interface IPageCache {

    String get(String key);

    void put(String key, String value);

    void remove(String key);

    void expireAfter(int seconds);
}
