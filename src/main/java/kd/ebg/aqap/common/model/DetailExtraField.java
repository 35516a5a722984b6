/*
 * Mutable bean for one row of the detail_extra_field_r entity, holding its number, detail
 * interface, extra field and customer id, plus spare text, an updater name, a modify time and a
 * description. Field names keep the snake_case of the entity columns, and the accessors copy them
 * (getDetail_interface, getCustom_id), so mapping by property name depends on these exact
 * spellings.
 */
package kd.ebg.aqap.common.model;

import java.time.LocalDateTime;

/**
 * 明细扩展字段配置（实体 detail_extra_field_r）
 */
public class DetailExtraField {

    private String number;
    private String detail_interface;
    private String extra_field;
    private String custom_id;
    private String spare;
    private String updatename;
    /**
     * Zoneless LocalDateTime kept exactly as set; changing other fields does not update it, so the
     * caller sets it with each change.
     */
    private LocalDateTime modifytime;
    private String des;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDetail_interface() {
        return detail_interface;
    }

    public void setDetail_interface(String detail_interface) {
        this.detail_interface = detail_interface;
    }

    public String getExtra_field() {
        return extra_field;
    }

    public void setExtra_field(String extra_field) {
        this.extra_field = extra_field;
    }

    public String getCustom_id() {
        return custom_id;
    }

    public void setCustom_id(String custom_id) {
        this.custom_id = custom_id;
    }

    public String getSpare() {
        return spare;
    }

    public void setSpare(String spare) {
        this.spare = spare;
    }

    public String getUpdatename() {
        return updatename;
    }

    public void setUpdatename(String updatename) {
        this.updatename = updatename;
    }

    public LocalDateTime getModifytime() {
        return modifytime;
    }

    public void setModifytime(LocalDateTime modifytime) {
        this.modifytime = modifytime;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }
}
