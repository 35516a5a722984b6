// Stand-in for the Cosmic platform's multi-language text resources (kd.bos): no resource bundles here, so the text
// given in the code (the Chinese source text) is returned. No caller passes format arguments; callers format themselves.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String project) {
        return text;
    }

    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }
}
