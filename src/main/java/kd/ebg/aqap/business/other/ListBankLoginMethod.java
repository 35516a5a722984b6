/*
 * Lists a customer's active bank logins, optionally narrowed by a bank short name or by keywords
 * matched against each bank's name keywords, and returns them as login details.
 * executeClientRequest loads the logins for the context's custom ID and keeps only enabled ones of
 * config type "0". It then applies one of three filters and passes the remaining logins to
 * convert. Each converted detail gets its bank short name from the bank bundle and its account
 * types from its bank version's account config, via getBankAccTypes.
 */
package kd.ebg.aqap.business.other;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.other.info.PropertyConfigInfo;
import kd.ebg.aqap.business.other.info.PropertyConfigItemInfo;
import kd.ebg.aqap.business.other.service.InfoService;
import kd.ebg.aqap.common.entity.biz.BankAccType;
import kd.ebg.aqap.common.entity.biz.listbanklogin.ListBankLoginRequest;
import kd.ebg.aqap.common.entity.biz.listbanklogin.ListBankLoginRequestBody;
import kd.ebg.aqap.common.entity.biz.listbanklogin.ListBankLoginResponse;
import kd.ebg.aqap.common.entity.biz.listbanklogin.ListBankLoginResponseBody;
import kd.ebg.aqap.common.entity.biz.listbanklogin.LoginDetail;
import kd.ebg.aqap.common.framework.frame.Bank;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.frame.BankVersion;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.framework.service.bank.BankLoginService;
import kd.ebg.egf.common.model.bank.login.BankLogin;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.string.StrUtil;

public class ListBankLoginMethod implements EBServiceMethod<ListBankLoginRequest, ListBankLoginResponse> {
    @Override
    public ListBankLoginResponse executeClientRequest(ListBankLoginRequest request, EBContext context) {

        ListBankLoginRequestBody body = request.getBody();
        String customId = context.getCustomID();
        String bankShortName = body.getBankShortName();
        String keyWords = body.getBankKeyWords();

        ListBankLoginResponse response = new ListBankLoginResponse();
        ListBankLoginResponseBody responseBody = new ListBankLoginResponseBody();
        response.setBody(responseBody);

        BankLoginService bankLoginService = BankLoginService.getInstance();
        // Logins are read by the custom ID from the context, not from the request body, so only
        // that customer's logins are listed.
        List<BankLogin> logins = bankLoginService.getByCustomId(customId);
        // 只要生效的
        if (CollectionUtil.isNotEmpty(logins)) {
            // A login is kept only when enable is exactly "1" and config type is exactly "0"; null
            // values fail these equals checks and are dropped. The step is skipped when the list
            // is null or empty.
            logins = logins.stream()
                    .filter(l -> "1".equals(l.getEnable()))
                    .filter(l -> "0".equals(l.getConfigType()))
                    .collect(Collectors.toList());
        }

        // The short name wins over keywords when both are given, and it matches any login whose
        // bank version ID contains it as a substring, not only an equal ID.
        if (StrUtil.isBlank(bankShortName) && StrUtil.isBlank(keyWords)) {
            // 查询所有登录
            responseBody.setDetails(convert(logins));
        } else if (StrUtil.isNotBlank(bankShortName)) {
            // 1. 按银行简称查询登录
            responseBody.setDetails(convert(logins.stream()
                    .filter(l -> l.getBankVersionId()
                            .contains(bankShortName))
                    .collect(Collectors.toList())));
        } else {
            // 2. 查询指定关键字登录
            Collection<Bank> banks = BankBundleManager.getInstance().getBanks();
            Bank selectedBank = null;
            // A bank matches when the request keywords contain one of its name keywords as a
            // substring, e.g. keywords "XYZ Bank Shanghai" match a bank keyword "XYZ". The break
            // leaves only the inner loop, so scanning goes on and the last matching bank in
            // iteration order is the one kept.
            for (Bank bank : banks) {
                List<String> bankKeyWords = bank.getBankNameKeyWords();
                for (int i = 0; i < bankKeyWords.size(); i++) {
                    if (keyWords.contains(bankKeyWords.get(i))) {
                        selectedBank = bank;
                        break;
                    }
                }
            }
            // When no bank matched, the details are never set on the response body.
            if (selectedBank != null) {
                // Logins are kept only if their bank version ID exactly equals one of the selected
                // bank's version IDs.
                Set<String> bankVersionIds = Sets.newHashSetWithExpectedSize(16);
                for (BankVersion version : selectedBank.getBankVersions()) {
                    bankVersionIds.add(version.getBankVersionID());
                }

                responseBody.setDetails(convert(logins.stream()
                        .filter(l -> bankVersionIds.contains(l.getBankVersionId()))
                        .collect(Collectors.toList())));
            }
        }

        return response;
    }

    /**
     * Null or empty input yields Collections.emptyList(), which is immutable; otherwise there is
     * one detail per login, in the same order.
     */
    private static List<LoginDetail> convert(List<BankLogin> bankLogins) {
        if (Objects.nonNull(bankLogins) && bankLogins.size() > 0) {
            List<LoginDetail> details = new ArrayList<>(bankLogins.size());
            for (BankLogin login : bankLogins) {
                details.add(convert(login));
            }
            return details;
        }
        return Collections.emptyList();
    }

    private static LoginDetail convert(BankLogin bankLogin) {
        LoginDetail detail = new LoginDetail();
        detail.setBankName(bankLogin.getBankName());
        detail.setBankVersionName(bankLogin.getBankVersionName());
        detail.setBankVersionID(bankLogin.getBankVersionId());
        detail.setLoginID(bankLogin.getKey().getBankLoginId());

        // The short name is looked up in the bank bundle by version ID rather than read from the
        // login.
        detail.setBankShortName(BankBundleManager.getInstance().getBankShortName(bankLogin.getBankVersionId()));
        // A null login name becomes an empty string, so the description never prints it as null.
        String bankLoginName = "";
        if (bankLogin.getBankLoginName() != null) {
            bankLoginName = bankLogin.getBankLoginName();
        }

        // The localized template takes positional arguments: the version name first, then the
        // login ID, then the login name appended directly after the ID.
        detail.setDescription(
                String.format(ResManager.loadKDString("%1$s-登录用户-%2$s%3$s", "ListBankLoginMethod_1", "ebg-aqap-business", new Object[0]),
                        bankLogin.getBankVersionName(),
                        bankLogin.getKey().getBankLoginId(),
                        bankLoginName));

        List<BankAccType> bankAccTypes = getBankAccTypes(bankLogin.getBankVersionId());
        detail.setBankAccTypes(bankAccTypes);
        return detail;
    }

    /**
     * Reads the bank account config for the version and turns its first item whose key equals
     * bank_accType, ignoring case, into type entries. It returns an empty list when there is no
     * config or no such item. The InfoService bean is fetched from the Spring context on every
     * call, which means once per converted login.
     */
    private static List<BankAccType> getBankAccTypes(String bankVersionId) {
        InfoService infoService = (InfoService) SpringContextUtil.getBean(InfoService.class);

        PropertyConfigInfo bankAcntConfig = infoService.getBankAcntConfig(bankVersionId);
        List<BankAccType> list = Lists.newArrayList();
        if (bankAcntConfig != null) {
            List<PropertyConfigItemInfo> bank_accType = bankAcntConfig.getConfigItems()
                    .stream()
                    .filter(configItemInfo -> configItemInfo.getKey()
                            .equalsIgnoreCase("bank_accType"))
                    .collect(Collectors.toList());
            if (CollectionUtil.isNotEmpty(bank_accType)) {
                PropertyConfigItemInfo propertyConfigItemInfo = bank_accType.get(0);
                List<MultiLangEnumBridge> mlSourceNames = propertyConfigItemInfo.getMlSourceNames();
                List<String> sourceValues = propertyConfigItemInfo.getSourceValues();
                // sourceValues and mlSourceNames are paired by index, so mlSourceNames needs at
                // least as many entries as sourceValues. For example, values ["1","2"] with names
                // [A,B] give type "1" described by A and type "2" described by B.
                for (int i = 0; i < sourceValues.size(); i++) {
                    BankAccType bankAccType = new BankAccType();
                    bankAccType.setType(sourceValues.get(i));
                    bankAccType.setTypeName(mlSourceNames.get(i)
                            .getDescription());
                    list.add(bankAccType);
                }
            }
        }
        return list;
    }

    public boolean needCheckAccNo() {
        return false;
    }

    public String bizName() {
        return "listLogin";
    }
}
