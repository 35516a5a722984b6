/*
 * A value holder for one bank function item, filled only through its nested Builder, which writes
 * straight into a single instance. Fields are private and have no setters, so the getters expose
 * the four strings as the builder left them, and any string never set stays null.
 */
package kd.ebg.aqap.common.framework.properties;

/**
 * 银行版本的功能项（业务名称 key 与银行接口码 funStr）
 */
public class BankPropertyFunItem {

    private String key;
    private String name;
    private String desc;
    private String funStr;

    public static Builder builder() {
        return new Builder();
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getFunStr() {
        return funStr;
    }

    public static class Builder {

        private final BankPropertyFunItem item = new BankPropertyFunItem();

        public Builder key(String key) {
            item.key = key;
            return this;
        }

        public Builder name(String name) {
            item.name = name;
            return this;
        }

        public Builder desc(String desc) {
            item.desc = desc;
            return this;
        }

        public Builder funStr(String funStr) {
            item.funStr = funStr;
            return this;
        }

        /**
         * Returns the same instance on every call, so a setter used after build changes the item
         * already handed out.
         */
        public BankPropertyFunItem build() {
            return item;
        }
    }
}
