// Stand-in for the EBG framework's (kd.ebg.egf) object-property service over ObjectPropertiesRepository
// (entity aqap_object_properties; see there).
package kd.ebg.egf.common.framework.service.properties;

import kd.ebg.egf.common.model.properties.ObjectProperties;
import kd.ebg.egf.common.model.properties.ObjectPropertiesKey;
import kd.ebg.egf.common.repository.properties.ObjectPropertiesRepository;

public class ObjectPropertyService {

    private final ObjectPropertiesRepository repository = new ObjectPropertiesRepository();

    /** The stored value, or null when there is none. */
    public String getPropertyValue(ObjectPropertiesKey key) {
        ObjectProperties properties = repository.findById(key);
        return properties == null ? null : properties.getAttrValue();
    }

    /** Stores an account-level setting (object_name "BANK_BUSINESS", object_id = account no.), as 030's BankAcntOpService does. */
    public void saveAcntProperties(String attrKey, String attrValue, String accNo) {
        ObjectProperties properties = new ObjectProperties();
        properties.getKey().setAttrKey(attrKey);
        properties.getKey().setObjectID(accNo);
        properties.getKey().setObjectName("BANK_BUSINESS");
        properties.setAttrValue(attrValue);
        repository.save(properties);
    }
}
