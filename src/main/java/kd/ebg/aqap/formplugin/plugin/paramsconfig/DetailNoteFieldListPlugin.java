/*
 * Supplies the F7 list of custom note fields, limited to the bank version chosen in the parent
 * form. Before columns are built, it drops the name column when the list is shown as bos_listf7
 * under en-US. Before the data provider is created, it reads an optional code filter from the
 * list's first query filter and resolves the parent's cached bank_version number to an aqap_bank
 * id. It then loads the matching aqap_custom_note rows once, filters them by number, and installs
 * a provider that pages through that in-memory collection.
 */
package kd.ebg.aqap.formplugin.plugin.paramsconfig;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.lang.Lang;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.aqap.formplugin.util.StringUtil;
import kd.ebg.egf.common.utils.collect.CollectionUtil;

public class DetailNoteFieldListPlugin extends AbstractListPlugin implements BeforeF7SelectListener {

    private static final String ENTITY_KEY_CUSTOM_NOTE = "aqap_custom_note";
    private static final String selectColumn = "id,number,name,bank_version";
    private static String ENTITY_KEY_BANK = "aqap_bank";

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        if (StringUtils.equals("bos_listf7", this.getView().getFormShowParameter().getFormId())) {
            Lang lang = Lang.get();
            if (lang.getLangTag().equalsIgnoreCase("en-US")) {
                List<IListColumn> columns = args.getListColumns();
                Iterator<IListColumn> iterators = columns.iterator();
                while (iterators.hasNext()) {
                    IListColumn column = iterators.next();
                    if (kd.ebg.egf.common.utils.string.StringUtils.equals("name", column.getListFieldKey())) {
                        // Removed through the iterator so the column list can be changed while it
                        // is being walked.
                        iterators.remove();
                    }
                }
            }
        }

    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        List<QFilter> filters = ((BillList) args.getSource()).getQueryFilterParameter().getQFilters();
        String filterValue = "";
        if (CollectionUtil.isNotEmpty(filters)) {
            String filter = (String) filters.get(0).getValue();
            // The search text is everything after the first "#"; for "x#01" it is "01". Without a
            // "#", indexOf returns -1 and the whole string is used.
            filterValue = filter.substring(filter.indexOf("#") + 1);
        }
        // bank_version is the number cached by the parent form. It is mapped to the bank's id
        // because custom notes reference the bank by id.
        String bank_version = getView().getParentView().getPageCache().get("bank_version");
        QFilter[] qFilters = new QFilter[]{new QFilter("number", "=", bank_version)};
        DynamicObjectCollection dynamicObjectCollection = QueryServiceHelper.query(ENTITY_KEY_BANK, "id", qFilters);
        // If no bank matches, bankVersion stays null and getCollection passes no bank filter.
        Long bankVersion = null;
        if (!CollectionUtil.isEmpty(dynamicObjectCollection)) {
            bankVersion = dynamicObjectCollection.get(0)
                    .getLong("id");
        }
        DynamicObjectCollection dataCollection = getCollection(bankVersion, filterValue);
        // The whole result is held in memory, and getRealCount and getData both report its size.
        // Paging therefore works over the filtered set, not over a fresh database query.
        args.setListDataProvider(new ListDataProvider() {

            public int getRealCount() {
                return dataCollection.size();
            }

            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                DynamicObjectCollection dObjectCollection = getStartToEnd(start, limit, dataCollection);
                int dataCount = dataCollection.size();
                // The query result receives both the page and the full count, so the pager shows
                // the total rather than the page size.
                getQueryResult().setCollection(dObjectCollection);
                getQueryResult().setDataCount(dataCount);
                return dObjectCollection;
            }

            private DynamicObjectCollection getStartToEnd(int start, int limit,
                                                          DynamicObjectCollection dCollection) {
                DynamicObjectCollection data = new DynamicObjectCollection();
                int end = start + limit;
                int size = dCollection.size();
                // Copies rows from start up to end-1 and stops at size when the last page is
                // short. Example: size 25, start 20, limit 10 returns rows 20 to 24.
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

    private DynamicObjectCollection getCollection(Long bankVersion, String filterValue) {
        DynamicObjectCollection dCollection;
        QFilter[] qFilters = null;
        if (bankVersion != null) {
            qFilters = new QFilter[]{new QFilter("bank_version", "=", bankVersion)};
        }
        dCollection = QueryServiceHelper.query(ENTITY_KEY_CUSTOM_NOTE, selectColumn, qFilters);
        // 按编码过滤
        if (StringUtil.isNotNil(filterValue)) {
            // Rows whose number does not contain the filter text are removed in place. The match
            // is a case-sensitive substring test.
            ListIterator<DynamicObject> dynamicObjectListIterator = dCollection.listIterator();
            while (dynamicObjectListIterator.hasNext()) {
                DynamicObject next = dynamicObjectListIterator.next();
                if (!next.get("number").toString().contains(filterValue)) {
                    dynamicObjectListIterator.remove();
                }
            }

        }
        return dCollection;
    }

}
