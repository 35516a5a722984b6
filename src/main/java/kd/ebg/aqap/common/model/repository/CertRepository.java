/*
 * Stores and reads certificate rows of "aqap_bd_cert". Lookups filter by bank version, config id,
 * type, account number or custom ID and mostly return raw DynamicObject arrays; only
 * findPlateFormCertByBankVersionIDAndBankConfigID copies fields into a CertInfo. Every write goes
 * through saveCert, which copies CertInfo fields onto a given object and saves it: addCert hands
 * it a new object and updateCert an existing one. delete removes rows of a bank login, and update
 * moves rows from one custom ID to another.
 */
package kd.ebg.aqap.common.model.repository;

import java.time.ZoneId;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.model.CertInfo;
import kd.ebg.egf.common.constant.CertType;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.springframework.stereotype.Component;

@Component
public class CertRepository {
    private String ENTITY_NAME = "aqap_bd_cert";
    /**
     * Shared column list for the load methods; the platform-cert lookup shadows it with a narrower
     * local list.
     */
    private String selectProperties = "id, bank_config_id, bank_config_value_tag, bank_config_name, bank_login_id, " +
            "bank_version_id, type, cert_type, custom_id, file_name, expire_time, is_alert, alert_day," +
            " cert_password, cert_source, acnt_no, download_path";

    /**
     * @param bankVersionID bankVersionId
     * @param bankConfigId bankConfigId
     * @return CertInfo
     */
    public CertInfo findPlateFormCertByBankVersionIDAndBankConfigID(String bankVersionID, String bankConfigId) {
        String selectProperties = "bank_config_id, bank_config_value_tag, custom_id, cert_password";
        // All three conditions must match: bank version, config id and the platform certificate
        // type.
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(ENTITY_NAME, selectProperties,
                new QFilter[]{
                        new QFilter("bank_version_id", "=", bankVersionID),
                        new QFilter("bank_config_id", "=", bankConfigId),
                        new QFilter("type", "=", CertType.PLATEFORM_CER.getType())

                });
        // If several rows match, only the first is used; when none match the method returns null.
        if (dynamicObjects != null && dynamicObjects.size() > 0) {
            DynamicObject dynamicObject = dynamicObjects.get(0);
            CertInfo certInfo = new CertInfo();
            // The certificate content is read from the bank_config_value_tag column.
            certInfo.setFileContent(dynamicObject.getString("bank_config_value_tag"));
            certInfo.setCertPassword(dynamicObject.getString("cert_password"));
            certInfo.setCustomID(dynamicObject.getString("custom_id"));
            return certInfo;
        }
        return null;
    }


    public DynamicObject[] loadCertByType(String certType) {
        return BusinessDataServiceHelper.load(ENTITY_NAME, selectProperties,
                new QFilter[]{
                        new QFilter("type", "=", certType)
                });
    }

    public DynamicObject[] loadCertByTypeAndBankVersion(String certType, String bankVersionID) {
        return BusinessDataServiceHelper.load(ENTITY_NAME, selectProperties,
                new QFilter[]{
                        new QFilter("bank_version_id", "=", bankVersionID),
                        new QFilter("type", "=", certType)
                });
    }

    /**
     * Restricted to account certificates, so other certificate types with the same acnt_no are not
     * returned.
     */
    public DynamicObject[] loadCertByAcnt(String accno) {
        return BusinessDataServiceHelper.load(ENTITY_NAME, selectProperties,
                new QFilter[]{
                        new QFilter("acnt_no", "=", accno),
                        new QFilter("type", "=", CertType.ACNT_CER.getType()),
                });
    }

    public void updateCert(DynamicObject cerData, String key, String name, String bankVersionID, CertInfo certInfo, String type) {
        // Passes null for bank login and account number, so saveCert leaves those columns as
        // cerData already has them.
        saveCert(cerData, key, name, bankVersionID, null, null, certInfo, type);
    }

    public void saveCert(DynamicObject cerData, String key, String name, String bankVersionID, String bankLoginID, String accNo, CertInfo certInfo, String type) {
        cerData.set("bank_config_id", key);
        cerData.set("bank_config_value_tag", certInfo.getFileContent());
        cerData.set("bank_config_name", name);
        // Bank version, bank login, download path and account number are set only when non-empty,
        // keeping existing values otherwise; the remaining fields are overwritten every time, even
        // with null.
        if (StringUtils.isNotEmpty(bankVersionID)) {
            cerData.set("bank_version_id", bankVersionID);
        }
        if (StringUtils.isNotEmpty(bankLoginID)) {
            cerData.set("bank_login_id", bankLoginID);
        }
        if (StringUtils.isNotEmpty(certInfo.getDownLoadPath())) {
            cerData.set("download_path", certInfo.getDownLoadPath());
        }
        if (StringUtils.isNotEmpty(accNo)) {
            cerData.set("acnt_no", accNo);
        }
        cerData.set("custom_id", certInfo.getCustomID());
        cerData.set("type", type);
        cerData.set("file_name", certInfo.getFileName());
        // A null expiry leaves expire_time unchanged; otherwise it is read in the system default
        // zone to get a Date.
        if (certInfo.getExpireTime() != null) {
            cerData.set("expire_time", Date.from(certInfo.getExpireTime().atZone(ZoneId.systemDefault()).toInstant()));
        }
        cerData.set("cert_type", certInfo.getCertType());
        cerData.set("is_alert", certInfo.isAlert());
        cerData.set("cert_source", certInfo.getCertSource());
        cerData.set("alert_day", certInfo.getAlertDay());
        cerData.set("cert_password", certInfo.getCertPassword());
        // Saves using the entity type of the object that was passed in.
        SaveServiceHelper.save(cerData.getDataEntityType(), new DynamicObject[]{cerData});
    }

    public void addCert(String key, String name, String bankVersionID, CertInfo certInfo, String type) {
        // Short form with no bank login and no account number.
        addCert(key, name, bankVersionID, null, null, certInfo, type);
    }

    public void addCert(String key, String name, String bankVersionID, String bankLoginID, String accNo, CertInfo certInfo, String type) {
        // A new entity object means this path always inserts a new row.
        DynamicObject dataEntity = BusinessDataServiceHelper.newDynamicObject(ENTITY_NAME);
        saveCert(dataEntity, key, name, bankVersionID, bankLoginID, accNo, certInfo, type);
    }

    /**
     * 删除银行登录信息下的证书数据
     *
     * @param bankLoginID
     * @param customID
     */
    public void delete(final String bankLoginID, final String customID) {
        // Deletes every certificate row that matches both the bank login and the custom ID.
        DeleteServiceHelper.delete(ENTITY_NAME, QFilter.of("bank_login_id = ? and custom_id = ?", bankLoginID, customID).toArray());
    }

    /**
     * 修改变更ID
     *
     * @param accountID
     * @param newAccountID
     */
    public void update(final String accountID, final String newAccountID) {
        // Despite its name, findOneById returns every row with custom_id equal to accountID; each
        // one is reassigned to newAccountID.
        DynamicObject[] dynamicObject = findOneById(accountID);
        for (DynamicObject cerItem : dynamicObject) {
            cerItem.set("custom_id", newAccountID);
        }
        SaveServiceHelper.update(dynamicObject);
    }

    /**
     * Filters on custom_id and returns all matching rows, not just one.
     */
    public DynamicObject[] findOneById(String customID) {
        QFilter filter = QFilter.of("custom_id=?", customID);
        DynamicObject[] dynamicObject = BusinessDataServiceHelper.load(ENTITY_NAME, selectProperties, filter.toArray());
        return dynamicObject;
    }
}
