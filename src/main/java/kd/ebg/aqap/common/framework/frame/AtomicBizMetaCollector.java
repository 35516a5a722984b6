/*
 * Supplies a list of business-interface metadata together with the category of that metadata.
 */
package kd.ebg.aqap.common.framework.frame;

import java.util.List;

/**
 * 登记业务原子接口（IBalance、IPay 等）的元数据，由 BankBundleManager 扫描加载
 */
public interface AtomicBizMetaCollector {

    List<AtomicBizMeta> getAtomicBizMeta();

    AtomicMetaType type();
}
