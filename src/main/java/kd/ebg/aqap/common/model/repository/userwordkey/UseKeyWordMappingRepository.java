/*
 * Reads, updates and checks the uniqueness of use-keyword mapping rows. toEntityInfo turns a
 * loaded row into a UseKeyWordMappingEntity, reading only id, status, type, bank version number,
 * interface name and modifier. update writes type, status, modifier and a fresh modifytime back
 * onto the stored row. Both isUnique overloads share uniqueFilter; the second also excludes one
 * id, so an edited record can be checked against the others.
 */
package kd.ebg.aqap.common.model.repository.userwordkey;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.model.entity.userwordkey.UseKeyWordMappingEntity;

import org.springframework.stereotype.Component;

/**
 * 银行用途映射（custom_id 租户，group 银行版本，interface 银行接口（.interface 接口名），use_key_word 用途关键字，
 * bank_key_word 银行用途映射值，type 见 UseMappingType，status，enable）
 */
@Component
public class UseKeyWordMappingRepository {

    //aqap_use_keyword_mapping
    private static final String ENTITY = "aqap_use_keyword_mapping";
    private static final String SELECT_PROPERTIES = "id, status, type, group, interface, modifier";

    /**
     * The declared return type is Object, but the value is a UseKeyWordMappingEntity, or null when
     * loadSingle gives no row.
     */
    public Object findById(Long id) {
        return toEntityInfo(BusinessDataServiceHelper.loadSingle(id, ENTITY));
    }

    public void update(UseKeyWordMappingEntity entity) {
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(entity.getId(), ENTITY);
        // With no stored row, nothing is written and no error is raised.
        if (dynamicObject == null) {
            return;
        }
        dynamicObject.set("type", entity.getType());
        dynamicObject.set("status", entity.getStatus());
        dynamicObject.set("modifier", entity.getModifierid());
        // modifytime is the server's current time on each update.
        dynamicObject.set("modifytime", new Date());
        SaveServiceHelper.update(dynamicObject);
    }

    public List<UseKeyWordMappingEntity> getListByBankVersionAndInterfaceAndCustomIdAndType(String bankVersion, String interfaceName,
                                                                                          String customId, int type) {
        // Filters on bank version number, interface name, tenant and type together; each row found
        // goes through toEntityInfo.
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ENTITY, SELECT_PROPERTIES,
                QFilter.of("group.number = ? and interface.interface = ? and custom_id = ? and type = ?", bankVersion, interfaceName,
                        customId, type).toArray());
        List<UseKeyWordMappingEntity> result = new ArrayList<>(dynamicObjects.length);
        for (DynamicObject dynamicObject : dynamicObjects) {
            result.add(toEntityInfo(dynamicObject));
        }
        return result;
    }

    /**
     * 同一租户、银行版本、接口下没有相同用途关键字或相同银行用途的映射
     */
    public boolean isUnique(String useKeyWord, String customId, String bankVersionId, String bankKeyWord, String interfaceName) {
        return !QueryServiceHelper.exists(ENTITY, uniqueFilter(useKeyWord, customId, bankVersionId, bankKeyWord, interfaceName).toArray());
    }

    /**
     * 除该记录外，同一租户、银行版本、接口下没有相同用途关键字或相同银行用途的映射
     */
    public boolean isUnique(String useKeyWord, String customId, String bankVersionId, String bankKeyWord, String interfaceName, long id) {
        // id != keeps the record being edited from clashing with itself.
        return !QueryServiceHelper.exists(ENTITY, uniqueFilter(useKeyWord, customId, bankVersionId, bankKeyWord, interfaceName)
                .and(new QFilter("id", "!=", id)).toArray());
    }

    private QFilter uniqueFilter(String useKeyWord, String customId, String bankVersionId, String bankKeyWord, String interfaceName) {
        // A row clashes if either the use keyword or the bank keyword matches, not only when both
        // do; the same use keyword with a different bank keyword still counts.
        QFilter sameWord = new QFilter("use_key_word.use_keyword", "=", useKeyWord).or(new QFilter("bank_key_word", "=", bankKeyWord));
        // The or-group is ANDed with tenant, bank version and interface, so clashes are looked for
        // only within that scope.
        return QFilter.of("custom_id = ? and group.number = ? and interface.interface = ?", customId, bankVersionId, interfaceName)
                .and(sameWord);
    }

    private UseKeyWordMappingEntity toEntityInfo(DynamicObject dynamicObject) {
        // Lets findById return null for a missing row instead of failing.
        if (dynamicObject == null) {
            return null;
        }
        UseKeyWordMappingEntity entity = new UseKeyWordMappingEntity();
        entity.setId(dynamicObject.getLong("id"));
        entity.setStatus(dynamicObject.getString("status"));
        entity.setType(dynamicObject.getInt("type"));
        entity.setBankVersionId(dynamicObject.getString("group.number"));
        entity.setInterfaceName(dynamicObject.getString("interface.interface"));
        entity.setModifierid(dynamicObject.getString("modifier"));
        return entity;
    }
}
