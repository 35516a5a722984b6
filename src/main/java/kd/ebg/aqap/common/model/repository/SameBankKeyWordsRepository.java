/*
 * Reads and writes same-bank keyword rows in aqap_bank_same_word, each tied to a bank version.
 * save and update both build their object through packInfo, which chooses between create and
 * modify by whether it receives an object. save passes null, so the creation time and creator are
 * filled in; update passes a fresh object, so the entity's id and a modification time are set
 * instead. findByBankVersion returns only the keyword strings, while findListByBankVersion loads
 * full rows and maps each through toEntityInfo.
 */
package kd.ebg.aqap.common.model.repository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.model.entity.bank.SameBankKeyWordEntity;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.springframework.stereotype.Component;

/**
 * 银行关键字匹配
 */
@Component
public class SameBankKeyWordsRepository {

    //aqap_bank_same_word
    private String BANK_KEYWORDS_ENTITY = "aqap_bank_same_word";
    /**
     * Column list used by findListByBankVersion; toEntityInfo reads every one of these columns.
     */
    private String SELECT_PROPERTIES = new StringBuilder().append("id,").append("modifytime,")
            .append("createtime,").append("creator,")
            .append("modifier,").append("enable,")
            .append("status,").append("bank_key,")
            .append("bank_version").toString();

    /**
     * Queries only the bank_key column; the result is an empty list, not null, when nothing
     * matches.
     */
    public List<String> findByBankVersion(String bankVersion) {
        QFilter filter = QFilter.of("bank_version = ? ", bankVersion);
        String selectProperties = "bank_key";
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(BANK_KEYWORDS_ENTITY, selectProperties, filter.toArray());
        List<String> result = new ArrayList<>();
        if (dynamicObjects != null) {
            for (DynamicObject dynamicObject : dynamicObjects) {
                String bankKey = dynamicObject.getString("bank_key");
                result.add(bankKey);
            }
        }
        return result;
    }

    public void update(SameBankKeyWordEntity sameBankKeyWordEntity ){
        DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(BANK_KEYWORDS_ENTITY);
        // The freshly created object is non-null, so packInfo takes its modify branch and sets the
        // id from the entity; the entity must therefore carry the id of the row to overwrite.
        dynamicObject = packInfo(dynamicObject,sameBankKeyWordEntity);
        SaveServiceHelper.update(new DynamicObject[]{dynamicObject});
    }


    public void deleteById(Long id){
        // A null id does nothing; otherwise the single row with that id is deleted.
        if(id != null){
            QFilter filter = QFilter.of("id=?",id);
            DeleteServiceHelper.delete(BANK_KEYWORDS_ENTITY,filter.toArray());
        }
    }

    /**
     * Returns the id assigned by the save, or 0 when the save hands back no objects.
     */
    public long save(SameBankKeyWordEntity sameBankKeyWordEntity){
        DynamicObject dynamicObject = null;
        dynamicObject = packInfo(dynamicObject,sameBankKeyWordEntity);
        DynamicObject[] dynamicObjects = (DynamicObject[]) SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
        if(dynamicObjects.length>0){
            dynamicObject = dynamicObjects[0];
            long id = dynamicObject.getLong("id");
            return id;
        }
        return 0L;
    }

    private DynamicObject packInfo(DynamicObject dynamicObject,SameBankKeyWordEntity entity){
        // Null means a new row: creation time is now and the creator comes from the entity.
        // Otherwise the row is treated as an update and gets the entity id plus a modification
        // time of now. The fields below are set in both cases.
        if(dynamicObject == null){
            dynamicObject = BusinessDataServiceHelper.newDynamicObject(BANK_KEYWORDS_ENTITY);
            dynamicObject.set("createtime",new Date());
            dynamicObject.set("creator",entity.getCreatorid());
        }else{
            dynamicObject.set("id",entity.getId());
            dynamicObject.set("modifytime",new Date());
        }
        dynamicObject.set("modifier",entity.getModifierid());
        dynamicObject.set("bank_key",entity.getBankKey());
        dynamicObject.set("bank_version",entity.getBankVersionId());
        dynamicObject.set("enable",entity.getEnable());
        dynamicObject.set("status",entity.getStatus());
        return dynamicObject;
    }

    /**
     * 根据 银行版本id，查询已有 同行关键字集合
     *
     * @param bankVersion 银行版本id
     * @return 同行关键字集合
     */
    public List<SameBankKeyWordEntity> findListByBankVersion(String bankVersion) {
        List<SameBankKeyWordEntity> result = new ArrayList<>(16);
        QFilter filter = QFilter.of("bank_version = ?", bankVersion);
        // load returns full objects holding every column in SELECT_PROPERTIES, unlike the
        // single-column query in findByBankVersion.
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.
                load(BANK_KEYWORDS_ENTITY, SELECT_PROPERTIES, filter.toArray());
        if (dynamicObjects != null) {
            for (DynamicObject dynamicObject : dynamicObjects) {
                SameBankKeyWordEntity settleBankAccNoEntity = toEntityInfo(dynamicObject);
                result.add(settleBankAccNoEntity);
            }
        }
        return result;
    }

    private SameBankKeyWordEntity toEntityInfo(DynamicObject dynamicObject) {
        if (dynamicObject == null) {
            return null;
        }

        SameBankKeyWordEntity entity = new SameBankKeyWordEntity();
        entity.setId(dynamicObject.getLong("id"));
        // Stored Dates are converted to LocalDateTime through LocalDateUtil.
        entity.setModifytime(LocalDateUtil.date2LocalDateTime(dynamicObject.getDate("modifytime")));
        entity.setCreatetime(LocalDateUtil.date2LocalDateTime(dynamicObject.getDate("createtime")));
        String enable = dynamicObject.getString("enable");
        // Spaces are removed before parsing, so a stored " 1" becomes 1. An empty value leaves
        // enable unset, and a non-numeric one makes parseInt throw NumberFormatException.
        if(!StringUtils.isEmpty(enable)){
            enable = enable.replace(" ","");
            entity.setEnable(Integer.parseInt(enable));
        }
        String creatorid = dynamicObject.getString("creator");
        entity.setCreatorid(creatorid);
        String modifierid = dynamicObject.getString("modifier");
        entity.setModifierid(modifierid);
        String status = dynamicObject.getString("status");
        // status has its spaces stripped in the same way but stays a string; an empty status is
        // passed through as it is.
        if(StringUtils.isNotEmpty(status)){
            status = status.replace(" ","");
        }
        entity.setStatus(status);
        entity.setBankVersionId(dynamicObject.getString("bank_version"));
        entity.setBankKey(dynamicObject.getString("bank_key"));
        return entity;
    }
}
