/*
 * Serializable base holding insert and update timestamps as LocalDateTime, with plain getters and
 * setters and no logic.
 */
package kd.ebg.aqap.common.model;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * 带创建时间、修改时间的实体
 */
public class AuditEntity implements Serializable {

    private LocalDateTime insertTime;

    private LocalDateTime updateTime;

    public LocalDateTime getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(LocalDateTime insertTime) {
        this.insertTime = insertTime;
    }

    public LocalDateTime getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(LocalDateTime updateTime) {
        this.updateTime = updateTime;
    }
}
