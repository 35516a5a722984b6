/*
 * Maps bank keyword strings to settlement account numbers stored in aqap_sett_bank_keywords. Both
 * findListBykey overloads load rows and convert each one with toEntityInfo: one filters with a
 * like-match on the keyword, the other loads every row through the cache. matchBankNoByKey uses
 * the full cached list to resolve a bank name to a settlement account. An exact keyword match wins
 * at once; otherwise the first keyword contained in the name is used.
 */
package kd.ebg.aqap.common.model.repository;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.aqap.common.model.entity.settleBankAccNo.SettleBankAccNoEntity;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.springframework.stereotype.Component;

@Component
public class SettBankKeyWordsRepository {

    private String BANK_KEYWORDS_ENTITY = "aqap_sett_bank_keywords";
    private String SELECT_PROPERTIES = new StringBuilder().append("id,").append("modifytime,")
            .append("createtime,").append("creator,")
            .append("modifier,").append("enable,")
            .append("status,").append("bank_key,")
            .append("settle_accno").toString();


    /**
     * 根据 银行关键字模糊查询 结算账号集合
     * @return 结算账号集合
     */
    public List<SettleBankAccNoEntity> findListBykey(String word) {
        List<SettleBankAccNoEntity> result = new ArrayList<>(16);
        // Builds a like filter on bank_key from the given word.
        QFilter filter = QFilter.like("bank_key",word);
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.
                load(BANK_KEYWORDS_ENTITY, SELECT_PROPERTIES, filter.toArray());
        if (dynamicObjects != null) {
            for (DynamicObject dynamicObject : dynamicObjects) {
                SettleBankAccNoEntity settleBankAccNoEntity = toEntityInfo(dynamicObject);
                result.add(settleBankAccNoEntity);
            }
        }
        return result;
    }

    public List<SettleBankAccNoEntity> findListBykey() {
        List<SettleBankAccNoEntity> result = new ArrayList<>(16);
        // A null filter array loads all rows of the entity, served through the platform cache.
        Map<Object, DynamicObject> objectDynamicObjectMap = BusinessDataServiceHelper.
                loadFromCache(BANK_KEYWORDS_ENTITY, SELECT_PROPERTIES, null);

        if (objectDynamicObjectMap != null) {
            for (Map.Entry<Object, DynamicObject> entry : objectDynamicObjectMap.entrySet()) {
                SettleBankAccNoEntity settleBankAccNoEntity = toEntityInfo(entry.getValue());
                result.add(settleBankAccNoEntity);
            }
        }
        return result;
    }

    /**
     *根据 银行关键字匹配
     * @param bankName
     * @return
     */
    public String matchBankNoByKey(String bankName) {

        // Example: with keys "X Bank" and "X", the name "X Bank" returns the first key's account
        // at once. The name "X Bank Branch" matches neither key exactly but contains both, so it
        // gets whichever of them the cache map yields first.
        ArrayList<String> fuzzyMatchList = new ArrayList<>(16);
        List<SettleBankAccNoEntity> listBykey = findListBykey();
        for (SettleBankAccNoEntity settleBankAccNoEntity : listBykey) {
            if(settleBankAccNoEntity.getBankKey().equals(bankName)){
                return settleBankAccNoEntity.getSettleAccno();
            } else if(bankName!=null&&bankName.contains(settleBankAccNoEntity.getBankKey())){
                fuzzyMatchList.add(settleBankAccNoEntity.getSettleAccno());
            }
        }
        // When there is no exact or partial match, an empty string is returned, not null.
        if(fuzzyMatchList.size()==0){
            return "";
        }
        return  fuzzyMatchList.get(0);
    }

    private SettleBankAccNoEntity toEntityInfo(DynamicObject dynamicObject) {
        if (dynamicObject == null) {
            return null;
        }

        SettleBankAccNoEntity entity = new SettleBankAccNoEntity();
        entity.setId(dynamicObject.getLong("id"));
        entity.setModifytime(LocalDateUtil.date2LocalDateTime(dynamicObject.getDate("modifytime")));
        entity.setCreatetime(LocalDateUtil.date2LocalDateTime(dynamicObject.getDate("createtime")));
        String enable = dynamicObject.getString("enable");
        // A non-empty enable is parsed as stored, with no space stripping, so a non-numeric value
        // throws NumberFormatException.
        if(!StringUtils.isEmpty(enable)){
            entity.setEnable(Integer.parseInt(enable));
        }
        String creatorid = dynamicObject.getString("creator");
        entity.setCreatorid(creatorid);
        String modifierid = dynamicObject.getString("modifier");
        entity.setCreatorid(modifierid);
        String status = dynamicObject.getString("status");
        entity.setStatus(status);
        entity.setBankKey(dynamicObject.getString("bank_key"));
        entity.setSettleAccno(dynamicObject.getString("settle_accno"));
        return entity;
    }

}
