// Stand-in for the EBG framework's (kd.ebg.egf) id of this service node (the JVM's "pid@host"); also usable as a bean.
package kd.ebg.egf.common.zookeeper.node;

import java.lang.management.ManagementFactory;

public class SingleNodeIDGetter {

    private static final SingleNodeIDGetter INSTANCE = new SingleNodeIDGetter();
    private static final String NODE_ID = ManagementFactory.getRuntimeMXBean().getName();

    public static SingleNodeIDGetter getInstance() {
        return INSTANCE;
    }

    public String nodeID() {
        return NODE_ID;
    }
}
