/*
 * Stores and looks up certificate rows in aqap_bd_cert, keyed by bank config, bank login and
 * custom id. The two find methods read through QueryCacheUtil and return a CertInfo built from the
 * first matching row, with the certificate content taken from bank_config_value_tag.
 * getBankLoginCerDatas loads the raw rows, so a caller can pass one of them to
 * updateBankLoginCert. The add and update methods always write the bank-login certificate type,
 * and each has a short overload that fills alert, expiry and password with defaults.
 */
package kd.ebg.aqap.common.model.repository;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.model.CertInfo;
import kd.ebg.egf.common.constant.CertType;
import kd.ebg.egf.common.utils.db.QueryCacheUtil;
import kd.ebg.egf.common.utils.string.StrUtil;

import org.springframework.stereotype.Component;

@Component
public class UserCertRepository {

    private String ENTITY_NAME = "aqap_bd_cert";
    /**
     * Column list used by every query in this class.
     */
    private String selectProperties = "id, bank_config_id, bank_config_value_tag, bank_config_name, bank_login_id, bank_version_id, acnt_no, type, cert_type, "
                           + "custom_id, file_name, expire_time, modifytime, is_alert, alert_day, cert_password, cert_source";

    /**
     * Filters on config, login, custom id and the bank-login type. When several rows match, only
     * the first one returned is used; null is returned when none match.
     */
    public CertInfo findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID(String bankConfigId, String bankLoginID, String customID) {

        List<DynamicObject> dynamicObjects = QueryCacheUtil.getDynamicObjectList(
                ENTITY_NAME, this.selectProperties,
                new QFilter[]{
                        new QFilter("bank_config_id", "=",bankConfigId),
                        new QFilter("bank_login_id", "=",bankLoginID),
                        new QFilter("custom_id", "=",customID),
                        new QFilter("type", "=",CertType.BANKLOGIN_CER.getType())
                });

        if (dynamicObjects != null && dynamicObjects.size() > 0) {
            DynamicObject dynamicObject = dynamicObjects.get(0);
            CertInfo certInfo = new CertInfo();
            certInfo.setFileContent(dynamicObject.getString("bank_config_value_tag"));
            // customID comes from the argument, which equals the stored value because the filter
            // requires it.
            certInfo.setCustomID(customID);
            certInfo.setCertPassword(dynamicObject.getString("cert_password"));
            return certInfo;
        }
        return null;
    }

    /**
     * Works like the login lookup but filters by account number instead of certificate type, so a
     * certificate of any type stored for that account can match.
     */
    public CertInfo findAccCertByBankLoginIDAndBankConfigIDAndCustomID(String bankConfigId, String bankLoginID, String customID,String accNo) {

        List<DynamicObject> dynamicObjects = QueryCacheUtil.getDynamicObjectList(
                ENTITY_NAME, this.selectProperties,
                new QFilter[]{
                        new QFilter("bank_config_id", "=",bankConfigId),
                        new QFilter("bank_login_id", "=",bankLoginID),
                        new QFilter("custom_id", "=",customID),
                        new QFilter("acnt_no", "=",accNo)
                });

        if (dynamicObjects != null && dynamicObjects.size() > 0) {
            DynamicObject dynamicObject = dynamicObjects.get(0);
            CertInfo certInfo = new CertInfo();
            certInfo.setFileContent(dynamicObject.getString("bank_config_value_tag"));
            certInfo.setCustomID(customID);
            certInfo.setCertPassword(dynamicObject.getString("cert_password"));
            return certInfo;
        }
        return null;
    }

    /**
     * Returns full DynamicObjects rather than CertInfo, for callers that edit a row in place.
     */
    public DynamicObject[] getBankLoginCerDatas(String bankLoginID, String customID) {

        return BusinessDataServiceHelper.load(ENTITY_NAME, selectProperties, new QFilter[]{
                new QFilter("bank_login_id", "=",bankLoginID),
                new QFilter("custom_id", "=",customID),
                new QFilter("type", "=",CertType.BANKLOGIN_CER.getType())
        });
    }

    public OperationResult addBankLoginCert(String bankConfigId, String bankConfigName, String bankVersion, String bankLogin, String customID,
                                            String value, String fileName , String certSource, String certType) {
        // Defaults passed on: no alert, empty alert day, no expiry time and an empty password.
        return addBankLoginCert(bankConfigId, bankConfigName, bankVersion, bankLogin, customID, value, fileName,false,"",null,"",certSource,certType);
    }


    public OperationResult addBankLoginCert(String bankConfigId, String bankConfigName, String bankVersion, String bankLogin,
                                            String customID, String value, String fileName,boolean isAlert,String alertDay,LocalDateTime expireTime,String certPassword,
                                            String certSource, String certType) {

        DynamicObject dataEntity = BusinessDataServiceHelper.newDynamicObject(ENTITY_NAME);
        dataEntity.set("bank_config_id", bankConfigId);
        dataEntity.set("bank_config_value_tag", value);
        dataEntity.set("bank_config_name", bankConfigName);
        dataEntity.set("bank_login_id", bankLogin);
        dataEntity.set("bank_version_id", bankVersion);
        dataEntity.set("custom_id", customID);
        dataEntity.set("type", CertType.BANKLOGIN_CER.getType());//银行登录证书
        dataEntity.set("file_name", fileName);
        // expire_time is left unset when null; otherwise the LocalDateTime is converted to a Date
        // in the system default time zone.
        if(expireTime!=null){
            dataEntity.set("expire_time", Date.from(expireTime.atZone(ZoneId.systemDefault()).toInstant()));
        }
        dataEntity.set("is_alert",isAlert);
        dataEntity.set("cert_source",certSource);
        dataEntity.set("cert_type",certType);
        dataEntity.set("alert_day",alertDay);
        dataEntity.set("cert_password",certPassword);


        // Saved through saveOperate with default options, and the OperationResult is returned so
        // the caller can check the outcome.
        OperationResult result = SaveServiceHelper.saveOperate(ENTITY_NAME, new DynamicObject[]{dataEntity}, OperateOption.create());
        return result;
    }

    public void updateBankLoginCert(DynamicObject cerData, String bankConfigId, String bankConfigName, String bankVersion, String bankLogin,
                                    String customID, String value, String fileName, String certSource, String certType) {
        // Uses the same defaults as the short add overload. Because the long overload sets alert
        // day and password unconditionally, this call replaces any stored values with empty ones.
        updateBankLoginCert(cerData, bankConfigId, bankConfigName, bankVersion, bankLogin, customID, value, fileName,false,"",null,"",certSource,certType);
    }

    public void updateBankLoginCert(DynamicObject cerData, String bankConfigId, String bankConfigName, String bankVersion, String bankLogin,
                                    String customID, String value, String fileName,boolean isAlert,String alertDay,LocalDateTime expireTime,
                                    String certPassword, String certSource, String certType) {

        cerData.set("bank_config_id", bankConfigId);
        // A blank value keeps the stored certificate content, so other fields can change without
        // resending the file.
        if(StrUtil.isNotBlank(value)){
            cerData.set("bank_config_value_tag", value);
        }

        cerData.set("bank_config_name", bankConfigName);
        cerData.set("bank_login_id", bankLogin);
        cerData.set("bank_version_id", bankVersion);
        cerData.set("custom_id", customID);
        cerData.set("type", CertType.BANKLOGIN_CER.getType());//银行登录证书
        cerData.set("file_name", fileName);
        // A null expiry keeps the value already stored on the row.
        if(expireTime!=null){
            cerData.set("expire_time", Date.from(expireTime.atZone(ZoneId.systemDefault()).toInstant()));
        }
        cerData.set("is_alert",isAlert);
        cerData.set("cert_source",certSource);
        cerData.set("cert_type",certType);
        cerData.set("alert_day",alertDay);
        cerData.set("cert_password",certPassword);
        // The modification time is set to the current time in the default zone on every update.
        cerData.set("modifytime",Date.from(LocalDateTime.now().atZone(ZoneId.systemDefault()).toInstant()));
        // The row is saved under its own entity type, taken from the object that was passed in.
        SaveServiceHelper.save(cerData.getDataEntityType(), new DynamicObject[]{cerData});

    }


}
