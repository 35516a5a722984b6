/*
 * Stores and reads the child-account mapping rows of one parent account in the aqap_mapping_acct
 * entity. save replaces a parent's whole set of rows: it counts existing rows with
 * getCountsByParentAcct and deletes them through delete when any exist. It then packs each
 * TableStruct into a new object via packEntity and setDynamicParamater and saves them all in one
 * call. selectTableByAccAndCurrency goes the other way, loading rows for one parent and currency
 * and turning each into a TableStruct through unpackEntity.
 */
package kd.ebg.aqap.common.model.repository;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.entity.biz.acct.MappingTable;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.springframework.stereotype.Component;

@Component
public class MappingAcctRepository {

    private final static EBGLogger logger = EBGLogger.getInstance().getLogger(MappingAcctRepository.class);

    private final String ENTITY_NAME = "aqap_mapping_acct";

    /**
     * Columns read back by selectTableByAccAndCurrency; parentacct is loaded but not copied into
     * each TableStruct, because the caller's account is set on the MappingTable instead.
     */
    private final String SELECT_PROPERTIES = "ID,parentacct,childacct,currency,swiftcode,reserve";

    /**
     * Counts rows whose parentacct equals parent, querying only the id column; returns 0 when
     * there are none.
     */
    public long getCountsByParentAcct(String parent){
        QFilter qFilter = QFilter.of("parentacct = ?",parent);
        DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(),ENTITY_NAME, "id",
                qFilter.toArray(), "");
        return dataSet.count("id",false);
    }

    /**
     * 转换实体对象
     * @param dynamicObject
     * @param table
     * @param parentAcct
     * @return
     */
    private DynamicObject packEntity(DynamicObject dynamicObject, MappingTable.TableStruct table,String parentAcct){
        // A null object means a brand-new row with no id; an existing object gets the id parsed
        // from table.getId(), which must then be a numeric string or parseLong throws
        // NumberFormatException.
        if(dynamicObject == null){
            dynamicObject = BusinessDataServiceHelper.newDynamicObject(ENTITY_NAME);
        }else {
            setDynamicParamater(dynamicObject,"id",Long.parseLong(table.getId()));
        }

        // Every column goes through setDynamicParamater, so an empty string reaches the row as a
        // single space.
        setDynamicParamater(dynamicObject,"parentacct",parentAcct);
        setDynamicParamater(dynamicObject,"childacct",table.getAccNo());
        setDynamicParamater(dynamicObject,"currency",table.getCurrency());
        setDynamicParamater(dynamicObject,"swiftcode",table.getSwiftCode());
        setDynamicParamater(dynamicObject,"reserve",table.getReserve());
        return dynamicObject;
    }

    /**
     * 解析实体对象
     * @param dynamicObject
     * @return
     */
    private MappingTable.TableStruct unpackEntity(DynamicObject dynamicObject){
        // id and parentacct are not copied, so the returned struct carries only the child account,
        // currency, swift code and reserve.
        String childacct = dynamicObject.getString("childacct");
        String currency = dynamicObject.getString("currency");
        String swiftcode = dynamicObject.getString("swiftcode");
        String reserve = dynamicObject.getString("reserve");
        MappingTable.TableStruct tableStruct = new MappingTable.TableStruct();
        tableStruct.setAccNo(childacct);
        tableStruct.setCurrency(currency);
        tableStruct.setSwiftCode(swiftcode);
        tableStruct.setReserve(reserve);
        return tableStruct;
    }

    /**
     * 根据上级账号和币种查询
     *
     * @param acc 上级账号
     * @param cur
     * @return
     */
    public MappingTable selectTableByAccAndCurrency(String acc,String cur){
        QFilter qFilter = QFilter.of("parentacct = ? and currency = ?",acc,cur);
        // Rows may be served from the platform cache rather than read fresh from the database.
        Map<Object, DynamicObject> maps = BusinessDataServiceHelper.loadFromCache(ENTITY_NAME,SELECT_PROPERTIES,qFilter.toArray());
        // A table is always returned with its parent set to acc; with no matching rows its child
        // list is empty rather than null.
        MappingTable mappingTable = new MappingTable();
        List<MappingTable.TableStruct> childAccts = new ArrayList<>(1);
        mappingTable.setChildAccts(childAccts);
        mappingTable.setParentAcct(acc);
        if (maps != null && maps.size() > 0) {
            for (Map.Entry<Object, DynamicObject> entry : maps.entrySet()) {
                DynamicObject dynamicObject = entry.getValue();
                childAccts.add(this.unpackEntity(dynamicObject));
            }
        }
        return mappingTable;
    }


    /**
     * 保存映射账号的一整张表
     * @param mt
     */
    public void save(MappingTable mt){
        // A null or empty child list returns before the delete, so the rows already stored for
        // that parent are left as they are.
        if(mt.getChildAccts()==null||mt.getChildAccts().isEmpty()){
            return;
        }
        List<DynamicObject> dynamicObjects = new ArrayList<>(4);

        // 上级账号
        String parentAcct = mt.getParentAcct();
        // 是否存在该上级账号
        long countsByParentAcct = this.getCountsByParentAcct(parentAcct);
        // Deleting before inserting means rows missing from mt disappear instead of staying next
        // to the new ones.
        if(countsByParentAcct >0){
            this.delete(parentAcct);
        }
        for(MappingTable.TableStruct ts: mt.getChildAccts()){
            // Passing null makes packEntity create fresh objects, so the saved rows get newly
            // assigned ids rather than the ids held in the TableStructs.
            dynamicObjects.add(this.packEntity(null,ts,parentAcct));
        }
        DynamicObject[] dynamicObjArray = dynamicObjects.toArray(new DynamicObject[dynamicObjects.size()]);
        SaveServiceHelper.save(dynamicObjArray);
    }

    /**
     * 删除上级关联的下级账号全部数据
     * @param parentAcct 上级账号
     * @return
     */
    public int delete(String parentAcct){
        // Removes every row with this parent account and returns the count reported by
        // DeleteServiceHelper.
        QFilter qFilter = QFilter.of("parentacct = ? ",parentAcct);
        return DeleteServiceHelper.delete(ENTITY_NAME,qFilter.toArray());
    }

    public void setDynamicParamater(DynamicObject dynamicObject, String key, Object value){
        // An empty string is replaced by a single space before it is set, e.g. a blank swift code
        // is stored as " ". Non-empty strings, other types and null are set unchanged.
        if(value instanceof String){
            if(StringUtils.isEmpty((String)value)){
                value = " ";
            }
        }else if(value instanceof Integer){
            if(value == null){
                value = 0;
            }
        }
        dynamicObject.set(key,value);
    }

}
