/*
 * Handles a bank-login sync request by dispatching on the body's operation code to either create a
 * bank login from a bank version or edit an existing login's configuration. Both paths resolve a
 * bank version ID and pass the caller's config entries through validAndSetVal. That method merges
 * them into the version's declared config template and hands the resulting list to the config
 * service. Service beans are fetched from the Spring context at the start of executeClientRequest
 * and kept in instance fields, which the other methods read. updateCert accepts only the CMB_OPA
 * version and passes the caller's entries to updateCMBCert, which adds or updates
 * platform-certificate records for that login.
 */
package kd.ebg.aqap.business.other;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.entity.biz.syncbanklogin.SyncBankLoginConfig;
import kd.ebg.aqap.common.entity.biz.syncbanklogin.SyncBankLoginRequest;
import kd.ebg.aqap.common.entity.biz.syncbanklogin.SyncBankLoginRequestBody;
import kd.ebg.aqap.common.entity.biz.syncbanklogin.SyncBankLoginResponse;
import kd.ebg.aqap.common.entity.biz.syncbanklogin.SyncBankLoginResponseBody;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.frame.BankVersion;
import kd.ebg.aqap.common.framework.services.BankLoginConfigOpService;
import kd.ebg.aqap.common.model.constant.CertSource;
import kd.ebg.aqap.common.model.constant.CertTypeEnum;
import kd.ebg.aqap.common.model.repository.UserCertRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.framework.service.bank.BankLoginService;
import kd.ebg.egf.common.model.bank.login.BankLogin;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.springframework.beans.BeanUtils;

public class SyncBankLoginMethod
        implements EBServiceMethod<SyncBankLoginRequest, SyncBankLoginResponse> {

    /**
     * Set from the Spring context on every executeClientRequest call; bankLoginConfigService and
     * userCertRepository are not fetched anywhere else, so methods reached without that call first
     * see them as null.
     */
    private BankLoginService bankLoginService;
    private BankLoginConfigOpService bankLoginConfigService;
    private UserCertRepository userCertRepository;

    @Override
    public SyncBankLoginResponse executeClientRequest(final SyncBankLoginRequest request, final EBContext context) {
        SyncBankLoginResponse response = new SyncBankLoginResponse();
        bankLoginService = SpringContextUtil.getBean(BankLoginService.class);
        bankLoginConfigService = SpringContextUtil.getBean(BankLoginConfigOpService.class);
        userCertRepository = SpringContextUtil.getBean(UserCertRepository.class);
        String operation = request.getBody().getOperation();
        // A String switch throws NullPointerException on a null operation; any code other than
        // "new" or "edit" falls to the default and raises a service exception naming it.
        switch (operation){
            case "new"://新增
                response.setBody(addBankLogin(request.getBody(),context.getCustomID()));
                break;
            case "edit"://修改
                response.setBody(updBankLogin(request.getBody(),context.getCustomID()));
                break;
            default:throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("不支持的操作码:%s","SyncBankLoginMethod_8","ebg-aqap-business",new Object[0]),operation));
        }
        return response;
    }

    public SyncBankLoginResponseBody addBankLogin(SyncBankLoginRequestBody body,String customID) {
        String bankVersionID = body.getBankVersionID();
        // Guava's checkArgument throws IllegalArgumentException with this message when the ID is
        // null, before the version list is scanned.
        Preconditions.checkArgument(Objects.nonNull(bankVersionID), ResManager.loadKDString("所属银行编码不能为空，请选择所属银行","SyncBankLoginMethod_1","ebg-aqap-business", new Object[0]));
        //检查是否支持该版本的银行SDK
        Collection<BankVersion> bankVersions = BankBundleManager.getInstance().getBankVersions();
        String bankVersionName = "";
        if (bankVersionID != null) {
            // Matching ignores case, so "cmb_opa" matches a bundle registered as "CMB_OPA"; the
            // first match supplies the name.
            for (BankVersion b : bankVersions) {
                if (bankVersionID.equalsIgnoreCase(b.getBankVersionID())) {
                    bankVersionName = b.getBankVersionName();
                    break;
                }
            }
        }
        // An ID with no matching bundle leaves the name empty and is rejected here, as is a bundle
        // whose registered name is empty.
        if (StringUtils.isEmpty(bankVersionName)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("暂不支持当前银行[%s]","SyncBankLoginMethod_9","ebg-aqap-business",new Object[0]),bankVersionID));
        }
        List<BankLoginConfig> bankLoginConfigs = validAndSetVal(body.getConfigs(),bankVersionID);
        // The service returns the response body for the newly added login, so this method builds
        // none itself.
        SyncBankLoginResponseBody result = bankLoginConfigService.addNew(bankLoginConfigs, bankVersionID, bankVersionName, customID);
        return result;
    }


    public SyncBankLoginResponseBody updBankLogin(SyncBankLoginRequestBody body,String customID){
        String bankLoginID = body.getBankLoginID();
        Preconditions.checkArgument(Objects.nonNull(bankLoginID), ResManager.loadKDString("前置机编号不能为空，请选择要更新的前置机","SyncBankLoginMethod_3","ebg-aqap-business", new Object[0]));
        bankLoginService = SpringContextUtil.getBean(BankLoginService.class);
        // The lookup is scoped to the tenant, so a login ID that belongs to another tenant is
        // reported as not existing.
        BankLogin bankLogin = bankLoginService.getByCustomIdAndLoginId(customID, bankLoginID);
        if(bankLogin==null||bankLogin.getKey()==null){
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("此前置机不存在[%s]","SyncBankLoginMethod_10","ebg-aqap-business",new Object[0]),bankLoginID));
        }
        // The template comes from the stored login's version; any bankVersionID in the request
        // body is ignored when editing.
        List<BankLoginConfig> bankLoginConfigs = validAndSetVal(body.getConfigs(),bankLogin.getBankVersionId());
        bankLoginConfigService.update(bankLoginConfigs,bankLoginID,customID);
        // The response is built here from the requested ID and the stored login's name, not from
        // the update call.
        SyncBankLoginResponseBody result=new SyncBankLoginResponseBody();
        result.setBankLoginID(bankLoginID);
        result.setBankLoginName(bankLogin.getBankLoginName());
        return result;
    }

    /**
     * Returns one entry per config declared by the version's template; request entries whose ID
     * the template lacks are dropped. A required field throws unless either the template or the
     * caller gives it a non-empty value.
     */
    List<BankLoginConfig> validAndSetVal(List<SyncBankLoginConfig> paramConfigs,String bankVersionID){
        Map<String, String> configParamsMap = new HashMap<>(16);
        // Entries repeating a config ID overwrite each other, so the last one in the list wins.
        paramConfigs.forEach(c -> configParamsMap.put(c.getBankConfigID(), c.getBankConfigValue()));
        List<BankLoginConfig> bankLoginConfigs = BankBundleManager.getInstance().getBankLoginConfig(bankVersionID);
        List<BankLoginConfig> result = new ArrayList<>(1);
        bankLoginConfigs.stream().forEach(c -> {
            String value = configParamsMap.get(c.getKey().getBankConfigId());
            // A field counts as missing only when both the template default and the supplied value
            // are empty.
            boolean isNullOrEmpty = StringUtils.isEmpty(c.getBankConfigValue()) && StringUtils.isEmpty(value);
            // The required-field check is skipped when the context is flagged as a unit test.
            if (c.getNullable() == false && isNullOrEmpty && !EBContext.getContext().isUnitTest()) {
                throw EBExceiptionUtil
                        .serviceException(String.format(ResManager.loadKDString("%1$s字段[%2$s]不允许为空","SyncBankLoginMethod_11","ebg-aqap-business",new Object[0]),c.getBankConfigName(), c.getKey().getBankConfigId()));
            }
            BankLoginConfig bankLoginConfig = new BankLoginConfig();
            BeanUtils.copyProperties(c, bankLoginConfig);
            // A non-empty template value wins over the caller's: template "A" with supplied "B"
            // stays "A", while an empty template with supplied "B" becomes "B".
            if (StringUtils.isEmpty(bankLoginConfig.getBankConfigValue()) && (!StringUtils.isEmpty(value))) {
                bankLoginConfig.setBankConfigValue(value);
            }
            //必须对版本号字段进行设置
            bankLoginConfig.getKey().setBankVersionId(bankVersionID);
            result.add(bankLoginConfig);
        });
        return result;
    }

    /**
     * 更新平台级证书
     * @param body 前置机信息
     * @param customID 租户
     * @return 前置机编号与名称
     */
    SyncBankLoginResponseBody updateCert(SyncBankLoginRequestBody body,String customID){
        String bankLoginID = body.getBankLoginID();
        Preconditions.checkArgument(Objects.nonNull(bankLoginID), ResManager.loadKDString("前置机编号不能为空，请选择要更新的前置机","SyncBankLoginMethod_3","ebg-aqap-business", new Object[0]));
        bankLoginService = SpringContextUtil.getBean(BankLoginService.class);
        BankLogin bankLogin = bankLoginService.getByCustomIdAndLoginId(customID, bankLoginID);
        if(bankLogin==null||bankLogin.getKey()==null){
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("此前置机不存在[%s]","SyncBankLoginMethod_10","ebg-aqap-business",new Object[0]),bankLoginID));
        }
        String bankVersionID = bankLogin.getBankVersionId();
        // Only CMB_OPA is handled; any other version raises a service exception naming it, and a
        // null version ID throws NullPointerException from the String switch.
        switch (bankVersionID){
            case "CMB_OPA":
                updateCMBCert(bankLogin.getKey().getBankLoginId(),customID,body.getConfigs());
                SyncBankLoginResponseBody result = new SyncBankLoginResponseBody();
                result.setBankLoginID(bankLogin.getKey().getBankLoginId());
                result.setBankLoginName(bankLogin.getBankLoginName());
                return result;
            default :
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("暂不支持该银行更新平台级证书[%s]","SyncBankLoginMethod_12","ebg-aqap-business",new Object[0]),bankVersionID));
        }
    }

    /**
     * Upserts one platform certificate per supplied config entry for the login and tenant, keyed
     * by config ID.
     */
    void updateCMBCert(String bankLoginID,String customID ,final List<SyncBankLoginConfig> paramConfigs){
        DynamicObject[] dynamicObjects = userCertRepository.getBankLoginCerDatas(bankLoginID, customID);
        // Source and certificate type are stored as the string forms of the enum codes.
        String source = CertSource.SYSTEM.getSource() + "";
        String certType = CertTypeEnum.PLATEFORM.getType() + "";
        // With existing rows, each entry updates the row with the same bank_config_id or adds a
        // new one; with none, every entry is added.
        if(dynamicObjects!=null && dynamicObjects.length>0){
            Map<String, DynamicObject> map = new HashMap<>(16);
            for (DynamicObject dynamicObject : dynamicObjects) {
                // If stored rows repeat a bank_config_id, the later row replaces the earlier in
                // the map and only it gets updated.
                map.put(dynamicObject.getString("bank_config_id"),dynamicObject);
            }
            for (SyncBankLoginConfig syncBankLoginConfig : paramConfigs) {
                DynamicObject dynamicObject = map.get(syncBankLoginConfig.getBankConfigID());
                String value = syncBankLoginConfig.getBankConfigValue();
                if(dynamicObject==null){
                    userCertRepository.addBankLoginCert(syncBankLoginConfig.getBankConfigID(), "", "CMB_OPA", bankLoginID, customID,value,"", source, certType);
                }else {
                    userCertRepository.updateBankLoginCert(dynamicObject,syncBankLoginConfig.getBankConfigID(),"", "CMB_OPA",bankLoginID, customID,value, "",source,certType);
                }
            }
        }else {
            for (SyncBankLoginConfig syncBankLoginConfig : paramConfigs) {
                String value = syncBankLoginConfig.getBankConfigValue();
                userCertRepository.addBankLoginCert(syncBankLoginConfig.getBankConfigID(), "", "CMB_OPA", bankLoginID, customID,value,"", source, certType);
            }
        }

    }

    /**
     * Returns a constant false for this business.
     */
    public boolean needCheckAccNo() {
        return false;
    }

    /**
     * Returns the constant business name "syncBankLogin".
     */
    public String bizName() {
        return "syncBankLogin";
    }
}
