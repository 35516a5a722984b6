/*
 * Service method that lists the account and login parameters a bank version supports, as key-name
 * pairs. executeClientRequest checks the version name, then gets the account config items and the
 * login config entries through the two helpers, which call InfoService. Each item or entry becomes
 * an EbgParam. A null from either helper leaves that list empty, so the response always carries
 * two non-null lists.
 */
package kd.ebg.aqap.business.other;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.other.info.BankLoginInfo;
import kd.ebg.aqap.business.other.info.PropertyConfigInfo;
import kd.ebg.aqap.business.other.info.PropertyConfigItemInfo;
import kd.ebg.aqap.business.other.service.InfoService;
import kd.ebg.aqap.common.entity.biz.param.EbgParam;
import kd.ebg.aqap.common.entity.biz.param.ParamRequest;
import kd.ebg.aqap.common.entity.biz.param.ParamResponse;
import kd.ebg.aqap.common.entity.biz.param.ParamResponseBody;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.framework.meta.MetaDataConfigType;
import kd.ebg.egf.common.utils.collect.CollectionUtil;

//查询支持的所有参数
public class EbgParamMethod implements EBServiceMethod<ParamRequest, ParamResponse> {

    /**
     * Looked up from the Spring context when the instance is built, so the context must be ready
     * before this class is instantiated.
     */
    private InfoService infoService = SpringContextUtil.getBean(InfoService.class);

    @Override
    public ParamResponse executeClientRequest(ParamRequest request, EBContext ebContext) {
        //获取bankVersion
        String bankVersion = request.getBody().getBankVersionName();
        // Only null is rejected; the name is passed unchanged to both lookups.
        Preconditions.checkArgument(Objects.nonNull(bankVersion),
                ResManager.loadKDString("银行版本号不能为空。", "ApplyMethod_3", "ebg-aqap-business", new Object[0]));
        ParamResponse response = new ParamResponse();
        ParamResponseBody body = new ParamResponseBody();
        List<EbgParam> acntParms = new ArrayList<>(16);
        List<EbgParam> loginParms = new ArrayList<>(16);
        // Either helper may return null, which the null checks below turn into an empty parameter
        // list.
        List<PropertyConfigItemInfo> propertyConfigItemInfos = getPropertyConfigItemInfoList(bankVersion);
        List<BankLoginInfo> bankLoginInfos = getBankLoginInfoList(bankVersion);

        if (propertyConfigItemInfos != null) {
            for (PropertyConfigItemInfo item : propertyConfigItemInfos) {
                // Account parameters use the config item's key and name. Login parameters below
                // use the bank config ID and name.
                EbgParam acnt = new EbgParam(item.getKey(), item.getName());
                acntParms.add(acnt);
            }
        }
        if (bankLoginInfos != null) {
            for (BankLoginInfo info : bankLoginInfos) {
                EbgParam login = new EbgParam(info.getBankConfigId(), info.getBankConfigName());
                loginParms.add(login);
            }
        }
        body.setAcntConfigs(acntParms);
        body.setLoginConfigs(loginParms);
        response.setBody(body);
        return response;
    }

    List<BankLoginInfo> getBankLoginInfoList(String bankVersion) {
        List<BankLoginInfo> bankLoginInfos = infoService.getBankLoginInfoList(bankVersion);
        // A null or empty service result is returned as null rather than as an empty list.
        if (CollectionUtil.isEmpty(bankLoginInfos)) {
            return null;
        }
        return bankLoginInfos.stream()
                .filter(c -> !"receipt".equalsIgnoreCase(MetaDataConfigType.getTypeByName(c.getType())))
                .collect(Collectors.toList());
    }

    /**
     * Returns null when the version has no account config; otherwise it returns the config's item
     * list as the service gave it.
     */
    public List<PropertyConfigItemInfo> getPropertyConfigItemInfoList(String bankVersion) {
        PropertyConfigInfo propertyConfigInfo = getBankAcntConfig(bankVersion);
        if (propertyConfigInfo != null) {
            return propertyConfigInfo.getConfigItems();
        }
        return null;
    }

    public PropertyConfigInfo getBankAcntConfig(String bankVersion) {
        return infoService.getBankAcntConfig(bankVersion);
    }

    /**
     * No account number check is requested for this method.
     */
    public boolean needCheckAccNo() {
        return false;
    }

    public String bizName() {
        return "ebgParam";
    }
}
