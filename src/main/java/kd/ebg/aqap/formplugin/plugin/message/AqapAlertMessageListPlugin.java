/*
 * Replaces the list's data provider so that each fetched row's billno holds its absolute row
 * position, then uses that position in packageData to colour the message_status cell green when
 * the status is true and red otherwise. The two hooks depend on each other: packageData passes
 * billno to ListUnitStyleUtil as the row index, so it reaches the right cell only because getData
 * overwrote billno first.
 */
package kd.ebg.aqap.formplugin.plugin.message;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ComboColumnDesc;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.ebg.aqap.formplugin.plugin.util.ListUnitStyleUtil;

import org.springframework.util.CollectionUtils;

public class AqapAlertMessageListPlugin extends AbstractListPlugin {

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {

        args.setListDataProvider(new ListDataProvider() {

            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                DynamicObjectCollection result = super.getData(start, limit);
                if (!CollectionUtils.isEmpty(result)) {
                    int row = start;
                    for (DynamicObject dy : result) {
                        // Overwrites billno with the row's absolute position, so a page fetched
                        // with start=20 numbers its rows 20, 21, 22 and so on, and the value
                        // matches the list row on any page.
                        dy.set("billno", row++);
                    }
                }

                return result;
            }
        });

    }

    /**
     * 重写packageData方法，对列表中的数据进行具体的展示
     *
     * @param evt 类似getSource()方法表示整个列表字段信息的source
     */
    public void packageData(PackageDataEvent evt) {
        Object obj = evt.getSource();
        DynamicObject rowData = evt.getRowData();
        Boolean status = rowData.getBoolean("message_status");
        // seq is the position written by getData, not a stored bill number.
        int seq = rowData.getInt("billno");
        // Only the message_status combo column is styled; every other column passes through
        // unchanged.
        if ((obj instanceof ComboColumnDesc) && "message_status".equals(((ComboColumnDesc) obj).getKey())) {
            String color;
            if (status) {
                // 绿色
                color = "#1BA854";
            } else {
                // 红色
                color = "#FB2323";
            }
            ListUnitStyleUtil.setListUnitStyle("message_status", seq, color, getView());
        }
    }

}
