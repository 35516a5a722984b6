/*
 * Read-only, insertion-ordered map of named details, assembled through Builder.
 */
package kd.ebg.aqap.common.framework.info;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 框架信息：若干命名的明细项
 */
public final class Info {

    private final Map<String, Object> details;

    private Info(Builder builder) {
        // Copies the builder's map before wrapping it, so later withDetail calls on the same
        // builder do not change an Info already built; the values themselves are shared.
        this.details = Collections.unmodifiableMap(new LinkedHashMap<>(builder.details));
    }

    public Map<String, Object> getDetails() {
        return details;
    }

    public static class Builder {

        private final Map<String, Object> details = new LinkedHashMap<>();

        public Builder withDetail(String key, Object value) {
            // A repeated key overwrites the value but keeps its first position.
            details.put(key, value);
            return this;
        }

        public Info build() {
            return new Info(this);
        }
    }
}
