/*
 * Describes the groups used to split business counts into success, failure and other. Each group
 * carries a localized label, the name of the count field it reads and a hex display color.
 */
package kd.ebg.aqap.formplugin.pojo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;

public class BusinessAmountGroup {
    public String groupName;
    public String fieldName;
    public String color;

    public BusinessAmountGroup(String groupName, String fieldName, String color) {
        this.groupName = groupName;
        this.fieldName = fieldName;
        this.color = color;
    }

    /**
     * Returns a new list on every call, so callers may change it freely. It holds three groups in
     * a fixed order: success (success_count), failure (fail_count) and other (other_count), each
     * label loaded through ResManager.
     */
    public static List<BusinessAmountGroup> getDefaultGroups() {
        List<BusinessAmountGroup> defaultGroupList = new ArrayList<BusinessAmountGroup>();
        defaultGroupList.add(new BusinessAmountGroup(ResManager.loadKDString("交易成功", "BusinessAmountGroup_0", "ebg-aqap-formplugin"), "success_count", "#3F7F00"));
        defaultGroupList.add(new BusinessAmountGroup(ResManager.loadKDString("交易失败", "BusinessAmountGroup_1", "ebg-aqap-formplugin"), "fail_count", "#FF5656"));
        defaultGroupList.add(new BusinessAmountGroup(ResManager.loadKDString("其它", "BusinessAmountGroup_2", "ebg-aqap-formplugin"), "other_count", "#55A0F5"));
        return defaultGroupList;
    }
}
