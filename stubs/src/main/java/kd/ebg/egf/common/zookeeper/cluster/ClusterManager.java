// Stand-in for the EBG framework's (kd.ebg.egf) ZooKeeper cluster manager. There is no ZooKeeper here: no node exists
// and none can be deleted.
package kd.ebg.egf.common.zookeeper.cluster;

public class ClusterManager {

    public boolean isExistedNode(String path) {
        return false;
    }

    public boolean deleteNode(String path) {
        return false;
    }
}
