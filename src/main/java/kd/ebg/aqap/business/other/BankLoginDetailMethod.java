/*
 * Service method that returns the stored configuration values of one front-end login, limited to
 * the fields a user fills in. executeClientRequest looks up the login by tenant and login ID and
 * throws a service exception if none exists. It then collects the config IDs of the bank version's
 * entries that have no preset value. The login's stored key-value entries are filtered to those
 * IDs and returned with the login's ID and name.
 */
package kd.ebg.aqap.business.other;

import com.google.common.base.Preconditions;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.entity.biz.banklogindetail.BankLoginDetailRequest;
import kd.ebg.aqap.common.entity.biz.banklogindetail.BankLoginDetailResponse;
import kd.ebg.aqap.common.entity.biz.banklogindetail.BankLoginDetailResponseBody;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.framework.service.BankLoginConfigService;
import kd.ebg.egf.common.framework.service.bank.BankLoginService;
import kd.ebg.egf.common.model.bank.login.BankLogin;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.egf.common.model.bank.login.BankLoginConfigKVN;
import kd.ebg.egf.common.utils.string.StringUtils;

public class BankLoginDetailMethod implements EBServiceMethod<BankLoginDetailRequest, BankLoginDetailResponse> {
    /**
     * Both service fields are reassigned from the Spring context on every executeClientRequest
     * call rather than injected.
     */
    private BankLoginService bankLoginService;
    private BankLoginConfigService bankLoginConfigService;

    @Override
    public BankLoginDetailResponse executeClientRequest(BankLoginDetailRequest request, EBContext context) {
        String bankLoginID = request.getBody().getBankLoginID();
        Preconditions.checkArgument(Objects.nonNull(bankLoginID),
                ResManager.loadKDString("前置机编号不能为空，请选择对应的前置机", "BankLoginDetailMethod_0", "ebg-aqap-business", new Object[0]));
        // The login is looked up within the caller's tenant, so an ID from another tenant counts
        // as not found.
        String customId = context.getCustomID();
        bankLoginService = SpringContextUtil.getBean(BankLoginService.class);
        BankLogin bankLogin = bankLoginService.getByCustomIdAndLoginId(customId, bankLoginID);
        // A record with a null key is treated the same as no record.
        if (bankLogin == null || bankLogin.getKey() == null) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("此前置机不存在[%s]", "BankLoginDetailMethod_2", "ebg-aqap-business", new Object[0]),
                    bankLoginID));
        }
        bankLoginConfigService = SpringContextUtil.getBean(BankLoginConfigService.class);

        List<BankLoginConfig> bankLoginConfigs = BankBundleManager.getInstance().getBankLoginConfig(bankLogin.getBankVersionId());
        // These are the IDs of version entries with no preset value. A duplicate ID is kept only
        // once.
        Set<String> returnField = new HashSet<>();
        bankLoginConfigs.stream()
                .filter(b -> StringUtils.isEmpty(b.getBankConfigValue()))
                .forEach(c -> returnField.add(c.getKey().getBankConfigId()));

        List<BankLoginConfigKVN> bankLoginConfigKVNList = bankLoginConfigService.getBankLoginConfigKVNList(bankLoginID, customId);
        // For example, version entries A (no value) and B (value set) give the set {A}. Stored
        // entries A and B for this login then reduce to A alone, in stored order.
        bankLoginConfigKVNList = bankLoginConfigKVNList.stream().filter(b -> returnField.contains(b.getBankConfigID())).collect(Collectors.toList());
        BankLoginDetailResponse response = new BankLoginDetailResponse();
        BankLoginDetailResponseBody body = new BankLoginDetailResponseBody();
        response.setBody(body);
        body.setBankLoginID(bankLoginID);
        body.setBankLoginName(bankLogin.getBankLoginName());
        body.setConfigs(bankLoginConfigKVNList);
        return response;
    }

    public boolean needCheckAccNo() {
        return false;
    }

    public String bizName() {
        return "bankLoginDetail";
    }
}
