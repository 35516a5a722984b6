/*
 * Replaces the standard data source of a bank list page with rows built in memory. Each built row
 * describes a bank version that is in status "C" with enable "0". The row order comes from
 * InfoService's sorted version list, and a version is kept only if a matching aqap_bank record
 * passes the list's filters. Each kept version is filled from its aqap_bank record, and the whole
 * result is cached in a ListDataProvider. That provider serves pages by index slicing, so paging
 * never queries the database again. The available-version helpers query enable "1" rows in the
 * same way.
 */
package kd.ebg.aqap.formplugin.plugin.bankversion;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.formplugin.pojo.bizinfo.BankVersionInfo;
import kd.ebg.aqap.formplugin.service.info.InfoService;
import kd.ebg.aqap.formplugin.util.StringUtil;

public class BanklistListPlugin extends AbstractListPlugin implements BeforeF7SelectListener {

    private static final String ENTITY_KEY_BANK_LIST = "aqap_bank_list";

    private static final String ENTITY_KEY_BANK = "aqap_bank";

    private InfoService infoService;

    /**
     * Column list shared by the aqap_bank_list queries, so base collections and built rows have
     * the same fields.
     */
    private static final String selectColumn = "id, number,name,bank_name,bank_type,mature,biz_type,sort_num,type,note,note_status";

    public BanklistListPlugin() {
        infoService = SpringContextUtil.getBean(InfoService.class);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {

    }

    /**
     * The status and enable condition is added to the list's own filter list before the data is
     * built, so user filters and this condition are applied together to aqap_bank.
     */
    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        List<QFilter> qFilters = ((BillList) args.getSource()).getQueryFilterParameter().getQFilters();
        qFilters.add(QFilter.of("status=? and enable=?", new Object[]{"C", "0"}));
        //没启用的数据
        DynamicObjectCollection collection = getCollection(qFilters);
        // The collection is built once here, and the anonymous provider reads only this captured
        // final reference.
        final DynamicObjectCollection dataCollection = collection;
        args.setListDataProvider(new ListDataProvider() {
            //通过setListDataProvider将自定义内容设置给源ListPlugin.
            @Override
            public int getRealCount() {
                // 这里要准确的返回数据条数
                return dataCollection.size();
            }

            /**
             * 返回当前需要的页面的行号start到end之间的数据即每一页的数据
             * @param start
             * @param limit
             * @return
             */
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                // The page slice is returned, but the query result is given the total size, so the
                // pager counts pages from all built rows.
                DynamicObjectCollection dObjectCollection = getStartToEnd(start, limit, dataCollection);
                int dataCount = dataCollection.size();
                getQueryResult().setCollection(dObjectCollection);
                getQueryResult().setDataCount(dataCount);
                return dObjectCollection;
            }

            /**
             * 方法中得到的DynamicObjectCollection有时可能超过实际数据
             * @param start
             * @param limit
             * @param dCollection
             * @return
             */
            private DynamicObjectCollection getStartToEnd(int start, int limit, DynamicObjectCollection dCollection) {
                // The slice is appended to a fresh query result of aqap_bank_list rather than to
                // an empty collection.
                DynamicObjectCollection data = QueryServiceHelper.query(ENTITY_KEY_BANK_LIST, selectColumn, null);
                // For example, size 25, start 20, limit 10 gives end 30 > 25, so the second loop
                // copies rows 20 to 24. With start 0 and limit 10 the first loop copies rows 0 to
                // 9.
                int end = start + limit;
                int size = dCollection.size();
                if (size >= end) {
                    for (int i = start; i < end; i++) {
                        DynamicObject dynamicObject = dCollection.get(i);
                        data.add(dynamicObject);
                    }
                } else {
                    for (int i = start; i < size; i++) {
                        DynamicObject dynamicObject = dCollection.get(i);
                        data.add(dynamicObject);
                    }
                }
                return data;
            }

        });
    }

    /**
     * Builds every displayed row: it walks the sorted version list and keeps only versions found
     * in the filtered disabled map, so the list order follows the sort of BankVersionInfo.
     */
    private DynamicObjectCollection getCollection(List<QFilter> qFilters) {

        // New rows are added to this queried collection with addNew, so they come after whatever
        // the query itself returned.
        DynamicObjectCollection dCollection = QueryServiceHelper.query(ENTITY_KEY_BANK_LIST, selectColumn, null);
        List<BankVersionInfo> bankVersionList = infoService.getBankVersionInfoList();
        Collections.sort(bankVersionList);
        // The map is keyed by the version number, which is matched against each BankVersionInfo's
        // version ID.
        Map<String, DynamicObject> disableBankVersionMap = getDisableBankVersionMap(qFilters);
        bankVersionList.stream().forEach(bankVersionInfo -> {
            boolean isShowData = false;
            DynamicObject bankVersion = disableBankVersionMap.get(bankVersionInfo.getBankVersionID());
            if (bankVersion != null) {
                isShowData = true;
            }
            if (isShowData) {
                DynamicObject data = dCollection.addNew();
                String bankVersionId = bankVersionInfo.getBankVersionID();
                DynamicObject dynamicObject = getBankInfoByBankVersion(bankVersionId);
                // Bank type, business type, channel type and note are copied only when non-empty,
                // so blank source values leave the new row's defaults. The channel type is read as
                // a localized value for the current locale.
                if (dynamicObject != null) {
                    String bankType = (String) dynamicObject.get("bank_type");
                    if (!StringUtil.isNullOrEmpty(bankType)) {
                        data.set("bank_type", dynamicObject.getString("bank_type"));
                    }
                    String bizType = (String) dynamicObject.get("biz_type");
                    if (!StringUtil.isNullOrEmpty(bizType)) {
                        data.set("biz_type", dynamicObject.getString("biz_type"));
                    }
                    OrmLocaleValue channelType = (OrmLocaleValue) dynamicObject.get("type");
                    String localeValue = channelType.getLocaleValue();
                    if (!StringUtil.isNullOrEmpty(localeValue)) {
                        data.set("type", localeValue);
                    }
                    String note = dynamicObject.getString("note");
                    if (!StringUtil.isNullOrEmpty(note)) {
                        data.set("note", note);
                    }
                }
                // The id is the hash code of the version ID string, so the same version gets the
                // same id on every rebuild.
                data.set("id", bankVersionInfo.getBankVersionID().hashCode());
                data.set("number", bankVersionInfo.getBankVersionID());
                data.set("name", dynamicObject.get("name"));
                data.set("bank_name", dynamicObject.get("bank_name"));
                data.set("sort_num", bankVersionInfo.getSortNum());
                String note_status = dynamicObject.getString("note_status");
                data.set("note_status",note_status);
            }
        });


        return dCollection;
    }


    DynamicObjectCollection getAvailableBankVersionDatas() {
        QFilter qFilter = QFilter.of("status=? and enable=?", new Object[]{"C", "1"});
        return QueryServiceHelper.query(ENTITY_KEY_BANK, "id, number, name, bank_name, status, enable,note_status", qFilter.toArray());
    }

    DynamicObjectCollection getDisableBankVersionDatas(List<QFilter> qFilters) {
        return QueryServiceHelper.query(ENTITY_KEY_BANK, "id, number, name, bank_name, status, enable,note_status", qFilters.toArray(new QFilter[16]));
    }

    /**
     * Maps version number to its aqap_bank row for status "C" and enable "1". When two rows share
     * a number, the later one in the collection replaces the earlier.
     */
    Map<String, DynamicObject> getAvailableBankVersionMap() {
        DynamicObjectCollection bankVersionDatas = getAvailableBankVersionDatas();
        Map<String, DynamicObject> map = new HashMap<>(16);
        bankVersionDatas.stream().forEach(bankVersionData -> map.put((String) bankVersionData.get("number"), bankVersionData));
        return map;
    }

    /**
     * Same keying as the available map, but over rows matching the list's filters. Duplicate
     * numbers keep the last row.
     */
    Map<String, DynamicObject> getDisableBankVersionMap(List<QFilter> qFilters) {
        DynamicObjectCollection bankVersionDatas = getDisableBankVersionDatas(qFilters);
        Map<String, DynamicObject> map = new HashMap<>(16);
        bankVersionDatas.stream().forEach(bankVersionData -> map.put((String) bankVersionData.get("number"), bankVersionData));
        return map;
    }

    /**
     * Loads one aqap_bank record with status "C", enable "0" and the given number, including the
     * descriptive columns that getCollection copies into each row.
     */
    DynamicObject getBankInfoByBankVersion(String bankVersion) {
        QFilter qFilter = QFilter.of("status=? and enable=? and number=?", new Object[]{"C", "0", bankVersion});
        DynamicObject domainObject = BusinessDataServiceHelper.loadSingle(ENTITY_KEY_BANK, "id, number, name, bank_name, status, enable,bank_type,mature,biz_type,type,note,note_status", qFilter.toArray());
        return domainObject;
    }
}
