// Stand-in for the Cosmic platform's base-data (reference) field metadata (kd.bos metadata): the entity it refers to.
package kd.bos.metadata.entity.commonfield;

import java.util.Map;

import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;

public class BasedataField extends Field {

    private String baseEntityId;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    @Override
    public Map<String, Object> describe() {
        Map<String, Object> map = super.describe();
        map.put("entity", baseEntityId);
        return map;
    }

    @Override
    public FieldEdit createEditor() {
        return new BasedataEdit();
    }
}
