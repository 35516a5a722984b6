// Stand-in for the EBG framework's (kd.ebg.egf) ZooKeeper address: user, password, connect string, cluster, parameters.
package kd.ebg.egf.common.zookeeper.cluster;

import java.util.Map;

public class URL {

    private final String user;
    private final String password;
    private final String host;
    private final String cluster;
    private final Map<String, String> parameters;

    public URL(String user, String password, String host, String cluster, Map<String, String> parameters) {
        this.user = user;
        this.password = password;
        this.host = host;
        this.cluster = cluster;
        this.parameters = parameters;
    }

    public String getConnectString() {
        return host;
    }

}
