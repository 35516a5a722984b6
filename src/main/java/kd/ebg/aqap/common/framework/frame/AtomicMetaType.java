/*
 * Categories of atomic service metadata; BIZ is the only constant.
 */
package kd.ebg.aqap.common.framework.frame;

/**
 * 原子服务元数据类别
 */
public enum AtomicMetaType {
    BIZ
}
