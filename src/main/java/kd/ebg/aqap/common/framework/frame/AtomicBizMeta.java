/*
 * Holds the metadata of one business interface: the interface class, business name, sub-business
 * name and description. Values are set only through the fluent Builder, which writes straight into
 * one instance it owns. BankBundleManager walks these entries to map each bank version's
 * implementation classes to the interface they implement.
 */
package kd.ebg.aqap.common.framework.frame;

/**
 * 业务原子接口的元数据：接口类、业务名、子业务名、说明
 */
public class AtomicBizMeta {

    private Class<?> bizInterface;
    private String bizName;
    private String subBizName;
    private String bizDesc;

    public static Builder builder() {
        return new Builder();
    }

    public Class<?> getBizInterface() {
        return bizInterface;
    }

    public String getBizName() {
        return bizName;
    }

    public String getSubBizName() {
        return subBizName;
    }

    public String getBizDesc() {
        return bizDesc;
    }

    public static class Builder {

        /**
         * The builder fills this single instance, so build() returns the same object every time,
         * and setter calls made after build() still change it.
         */
        private final AtomicBizMeta meta = new AtomicBizMeta();

        public Builder bizInterface(Class<?> bizInterface) {
            meta.bizInterface = bizInterface;
            return this;
        }

        public Builder bizName(String bizName) {
            meta.bizName = bizName;
            return this;
        }

        public Builder subBizName(String subBizName) {
            meta.subBizName = subBizName;
            return this;
        }

        public Builder bizDesc(String bizDesc) {
            meta.bizDesc = bizDesc;
            return this;
        }

        public AtomicBizMeta build() {
            return meta;
        }
    }
}
