// Stand-in for the EBG framework's (kd.ebg.egf) ZooKeeper client. There is no ZooKeeper here: this stand-in holds no cluster,
// connects to nothing, lists no children and finds no node data.
package kd.ebg.egf.common.zookeeper.client;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import kd.ebg.egf.common.zookeeper.cluster.URL;

public class CuratorZookeeperClient {

    private final URL url;
    private final Framework framework = new Framework();

    public CuratorZookeeperClient(URL url) {
        this.url = url;
    }

    public List<String> getChildren(String path) {
        return new ArrayList<>();
    }

    public Framework getCuratorFramework() {
        return framework;
    }

    public class Framework {
        public DataReader getData() {
            return path -> {
                throw new NoSuchElementException("no ZooKeeper node " + path + " at " + (url == null ? null : url.getConnectString()));
            };
        }
    }

    public interface DataReader {
        byte[] forPath(String path) throws Exception;
    }
}
