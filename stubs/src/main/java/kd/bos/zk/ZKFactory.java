// Stand-in for the Cosmic platform's ZooKeeper factory (kd.bos); only the members AQAP calls.
package kd.bos.zk;

public class ZKFactory {

    /** The root path in a ZooKeeper url "[zookeeper://]host:port[,...]/root[?params]", as "/root/" ("/" if none). */
    public static String getZkRootPath(String configUrl) {
        String s = configUrl == null ? "" : configUrl;
        int query = s.indexOf('?');
        s = query >= 0 ? s.substring(0, query) : s;
        int scheme = s.indexOf("://");
        s = scheme >= 0 ? s.substring(scheme + 3) : s;
        int slash = s.indexOf('/');
        String root = slash >= 0 ? s.substring(slash) : "/";
        return root.endsWith("/") ? root : root + "/";
    }
}
