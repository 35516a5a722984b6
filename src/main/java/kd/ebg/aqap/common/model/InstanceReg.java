/*
 * Mutable bean for one registered service instance: the raw node info text, instance id, host, app
 * and cluster names, node path, monitor port, type, start time and a valid flag. Equality is by
 * content, and hashing uses a subset of the fields that equality compares.
 */
package kd.ebg.aqap.common.model;

import java.time.LocalDateTime;
import java.util.Objects;

/**
 * 服务实例注册信息（ZooKeeper 监控节点中的 JSON，及其在库中的记录）
 */
public class InstanceReg {

    private String nodeInfo;
    private String instanceId;
    private String hostName;
    private String appName;
    private String clusterName;
    private String nodePath;
    private String monitorPort;
    private String type;
    /**
     * This zoneless LocalDateTime takes part in both equals and hashCode, so changing it while the
     * object sits in a HashSet or serves as a HashMap key makes the object unfindable there.
     */
    private LocalDateTime startTime;
    /**
     * Primitive boolean, false until setValid(true).
     */
    private boolean valid;

    public String getNodeInfo() {
        return nodeInfo;
    }

    public void setNodeInfo(String nodeInfo) {
        this.nodeInfo = nodeInfo;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getClusterName() {
        return clusterName;
    }

    public void setClusterName(String clusterName) {
        this.clusterName = clusterName;
    }

    public String getNodePath() {
        return nodePath;
    }

    public void setNodePath(String nodePath) {
        this.nodePath = nodePath;
    }

    public String getMonitorPort() {
        return monitorPort;
    }

    public void setMonitorPort(String monitorPort) {
        this.monitorPort = monitorPort;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public LocalDateTime getStartTime() {
        return startTime;
    }

    public void setStartTime(LocalDateTime startTime) {
        this.startTime = startTime;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    /**
     * Compares valid and every other field except type, using Objects.equals so that two nulls
     * match; two registrations that differ only in type are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof InstanceReg)) {
            return false;
        }
        InstanceReg that = (InstanceReg) o;
        return valid == that.valid && Objects.equals(nodeInfo, that.nodeInfo) && Objects.equals(instanceId, that.instanceId)
                && Objects.equals(hostName, that.hostName) && Objects.equals(appName, that.appName)
                && Objects.equals(clusterName, that.clusterName) && Objects.equals(nodePath, that.nodePath)
                && Objects.equals(monitorPort, that.monitorPort) && Objects.equals(startTime, that.startTime);
    }

    /**
     * Hashes only nodeInfo, instanceId and startTime. equals compares all three, so equal objects
     * always hash alike, while objects that differ elsewhere may share a hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(nodeInfo, instanceId, startTime);
    }
}
