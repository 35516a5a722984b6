/*
 * Service method that returns the login configuration fields a user must fill in for one bank
 * version. executeClientRequest rejects a missing version ID and loads that version's login config
 * entries from the BankBundleManager singleton. It keeps only entries with no preset value and
 * turns each into a view object. The response also carries the version ID and its display name.
 */
package kd.ebg.aqap.business.other;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.entity.biz.bankloginconfig.BankLoginConfigRequest;
import kd.ebg.aqap.common.entity.biz.bankloginconfig.BankLoginConfigResponse;
import kd.ebg.aqap.common.entity.biz.bankloginconfig.BankLoginConfigResponseBody;
import kd.ebg.aqap.common.entity.biz.bankloginconfig.BankLoginConfigVo;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.springframework.beans.BeanUtils;

public class BankLoginConfigMethod implements EBServiceMethod<BankLoginConfigRequest, BankLoginConfigResponse> {

    @Override
    public BankLoginConfigResponse executeClientRequest(BankLoginConfigRequest request, EBContext context) {
        String bankVersionID = request.getBody().getBankVersionID();
        // Only null is rejected; an empty string passes through to the bundle lookup.
        Preconditions.checkArgument(Objects.nonNull(bankVersionID),
                ResManager.loadKDString("银行版本号不能为空，请选择对应的银行版本", "BankLoginConfigMethod_0", "ebg-aqap-business", new Object[0]));
        BankLoginConfigResponse response = new BankLoginConfigResponse();
        BankLoginConfigResponseBody responseBody = new BankLoginConfigResponseBody();
        response.setBody(responseBody);
        List<BankLoginConfig> bankLoginConfigs = BankBundleManager.getInstance().getBankLoginConfig(bankVersionID);
        List<BankLoginConfigVo> bankLoginConfigVos = new ArrayList<>(1);
        // A null or empty config list leaves configs as an empty list, never null.
        if (CollectionUtil.isNotEmpty(bankLoginConfigs)) {
            bankLoginConfigs.stream()
                    .filter(b -> StringUtils.isEmpty(b.getBankConfigValue()))
                    .forEach(b -> {
                        BankLoginConfigVo bankLoginConfigVo = new BankLoginConfigVo();
                        // Properties with matching names are copied first. mustInput is then set
                        // to the inverse of nullable, and bankConfigID is taken from the entry's
                        // nested key.
                        BeanUtils.copyProperties(b, bankLoginConfigVo);
                        bankLoginConfigVo.setMustInput(!b.getNullable());
                        bankLoginConfigVo.setBankConfigID(b.getKey().getBankConfigId());
                        bankLoginConfigVos.add(bankLoginConfigVo);
                    });
        }
        responseBody.setConfigs(bankLoginConfigVos);
        responseBody.setBankVersionID(bankVersionID);
        responseBody.setBankVersionName(BankBundleManager.getInstance().getBankVersionName(bankVersionID));
        return response;
    }

    public boolean needCheckAccNo() {
        return false;
    }

    public String bizName() {
        return "bankLoginConfig";
    }
}
