// Stand-in for the EBG framework's (kd.ebg.egf) licence files a tenant uploaded, entity "aqap_license_file"
// (custom_id, content).
package kd.ebg.egf.common.repository.license;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.egf.common.model.license.LicenseFile;

public class LicenseFileRepository {

    public LicenseFile findByCustomId(String customId) {
        DynamicObject row = BusinessDataServiceHelper.loadSingle("aqap_license_file", "custom_id, content",
                new QFilter[]{new QFilter("custom_id", "=", customId)});
        if (row == null) {
            return null;
        }
        LicenseFile file = new LicenseFile();
        file.setCustomId(row.getString("custom_id"));
        file.setContent(row.getString("content"));
        return file;
    }
}
