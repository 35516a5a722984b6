/*
 * Reads rows of "detail_extra_field_r" that list extra fields for a detail interface. Rows are
 * keyed either by a number built as the bank version ID and another value joined with "|", or by
 * bank version ID plus the current tenant. hasInterface only tests whether such a number exists,
 * while findByNumber and findByBankVersionID turn each row into a DetailExtraField through
 * transItem.
 */
package kd.ebg.aqap.common.model.repository;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.aqap.common.model.DetailExtraField;
import kd.ebg.egf.common.utils.DTFactoryUtil;

import org.springframework.stereotype.Component;

@Component
public class DetailExtraFieldRepository {

    public boolean hasInterface(String bankVersionID, String p) {
        String selectProperties = "number,detail_interface,extra_field, custom_id, spare, updatename, modifytime, description";
        // The key is bankVersionID, "|", then p; for example "V1" and "P2" give "V1|P2".
        final StringBuilder number = new StringBuilder();
        number.append(bankVersionID);
        number.append("|");
        number.append(p);
        QFilter filter = QFilter.of("number = ?", number.toString());
        DynamicObjectCollection dynamicObject = QueryServiceHelper.query("detail_extra_field_r", selectProperties, filter.toArray());
        // True when at least one row has the joined number; the selected columns are not otherwise
        // used.
        if (!dynamicObject.isEmpty()) {
            return true;
        }
        return false;
    }

    public List<DetailExtraField> findByNumber(String number) {
        List<DetailExtraField> result = new ArrayList<>();
        String selectProperties = "number,detail_interface,extra_field, custom_id, spare, updatename, modifytime, description";
        QFilter filter = QFilter.of("number = ?", number);
        DynamicObjectCollection dynamicObject = QueryServiceHelper.query("detail_extra_field_r", selectProperties, filter.toArray());
        // No match gives an empty list, never null.
        if (!dynamicObject.isEmpty()) {
            for (int i = 0; i < dynamicObject.size(); i++) {
                DetailExtraField detailExtraField = transItem(dynamicObject.get(i));
                result.add(detailExtraField);
            }
        }
        return result;
    }

    /**
     * 根据银行系统id和当前租户加载
     *
     * @param bankVersionID
     */
    public List<DetailExtraField> findByBankVersionID(String bankVersionID) {
        List<DetailExtraField> result = new ArrayList<>();
        // The tenant comes from the current RequestContext, so only rows whose custom_id equals
        // that tenant ID are returned.
        String tenantID = RequestContext.get().getTenantId();
        String selectProperties = "number,detail_interface,extra_field, custom_id, spare, updatename, modifytime, description";
        QFilter filter = QFilter.of("bank_version_id=? and custom_id=?", bankVersionID, tenantID);
        DynamicObjectCollection dynamicObject = QueryServiceHelper.query("detail_extra_field_r", selectProperties, filter.toArray());
        if (!dynamicObject.isEmpty()) {
            for (int i = 0; i < dynamicObject.size(); i++) {
                DetailExtraField detailExtraField = transItem(dynamicObject.get(i));
                result.add(detailExtraField);
            }
        }
        return result;
    }


    /**
     * Copies the selected columns into a DetailExtraField; the description column goes to des, and
     * modifytime is parsed with DTFactoryUtil.parseDateTime.
     */
    private DetailExtraField transItem(DynamicObject dynamicObject) {
        DetailExtraField detailExtraField = new DetailExtraField();
        detailExtraField.setCustom_id(dynamicObject.getString("custom_id"));
        detailExtraField.setDetail_interface(dynamicObject.getString("detail_interface"));
        detailExtraField.setExtra_field(dynamicObject.getString("extra_field"));
        detailExtraField.setModifytime(DTFactoryUtil.parseDateTime(dynamicObject.getString("modifytime")));
        detailExtraField.setNumber(dynamicObject.getString("number"));
        detailExtraField.setSpare(dynamicObject.getString("spare"));
        detailExtraField.setUpdatename(dynamicObject.getString("updatename"));
        detailExtraField.setDes(dynamicObject.getString("description"));
        return detailExtraField;
    }

}
