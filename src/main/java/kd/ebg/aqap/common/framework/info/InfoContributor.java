package kd.ebg.aqap.common.framework.info;

/**
 * 向 Info 贡献信息
 */
public interface InfoContributor {

    /**
     * Implementations add their own entries to the builder they are given instead of building a
     * new Info.
     */
    void contribute(Info.Builder builder);
}
