/*
 * Loads, inserts and updates use-keyword rows and checks keyword uniqueness. save and update both
 * send the editable fields through packInfo. save also sets creator and createtime and returns the
 * new id. update sets modifier and modifytime on the stored row. The uniqueness checks ignore rows
 * whose status is A.
 */
package kd.ebg.aqap.common.model.repository.userwordkey;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.model.entity.userwordkey.UseWordKeyEntity;

import org.springframework.stereotype.Component;

/**
 * 用途关键字
 */
@Component
public class UseWordKeyRepository {

    //aqap_use_keyword
    private static final String ENTITY = "aqap_use_keyword";

    public UseWordKeyEntity findById(Long id) {
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(id, ENTITY);
        // A missing row gives null instead of an empty entity.
        if (dynamicObject == null) {
            return null;
        }
        UseWordKeyEntity entity = new UseWordKeyEntity();
        entity.setId(dynamicObject.getLong("id"));
        entity.setUseKeyword(dynamicObject.getString("use_keyword"));
        entity.setDesc(dynamicObject.getString("desc"));
        entity.setType(dynamicObject.getInt("type"));
        entity.setStatus(dynamicObject.getString("status"));
        entity.setEnable(dynamicObject.getInt("enable"));
        entity.setCreatorid(dynamicObject.getString("creator"));
        entity.setModifierid(dynamicObject.getString("modifier"));
        return entity;
    }

    public long save(UseWordKeyEntity entity) {
        DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(ENTITY);
        dynamicObject.set("createtime", new Date());
        dynamicObject.set("creator", entity.getCreatorid());
        packInfo(dynamicObject, entity);
        // The id is read from the first saved row, since a new row's key is known only after save.
        DynamicObject[] saved = (DynamicObject[]) SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
        return saved[0].getLong("id");
    }

    public void update(UseWordKeyEntity entity) {
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(entity.getId(), ENTITY);
        // With no stored row, update does nothing.
        if (dynamicObject == null) {
            return;
        }
        dynamicObject.set("modifytime", new Date());
        dynamicObject.set("modifier", entity.getModifierid());
        packInfo(dynamicObject, entity);
        SaveServiceHelper.update(dynamicObject);
    }

    private void packInfo(DynamicObject dynamicObject, UseWordKeyEntity entity) {
        // number is set from the keyword too, so both columns hold the same text after each save
        // or update.
        dynamicObject.set("number", entity.getUseKeyword());
        dynamicObject.set("use_keyword", entity.getUseKeyword());
        dynamicObject.set("desc", entity.getDesc());
        dynamicObject.set("type", entity.getType());
        dynamicObject.set("status", entity.getStatus());
        dynamicObject.set("enable", entity.getEnable());
    }

    /**
     * 有效的用途关键字中没有该关键字
     */
    public boolean isUniqueByWord(String keyword) {
        // Rows with status A are left out, so a keyword whose only rows have that status counts as
        // unique.
        return !QueryServiceHelper.exists(ENTITY, QFilter.of("use_keyword = ? and status != ?", keyword, "A").toArray());
    }

    /**
     * 除该记录外，有效的用途关键字中没有该关键字
     */
    public boolean isUniqueByWord(String keyword, long id) {
        // id != excludes the record being edited, so it does not clash with its own keyword.
        return !QueryServiceHelper.exists(ENTITY, QFilter.of("use_keyword = ? and status != ? and id != ?", keyword, "A", id).toArray());
    }
}
