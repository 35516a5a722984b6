/*
 * Lists every bank version held by the bank bundle as a bank detail with its function items,
 * sorted by bank version ID. executeClientRequest walks all banks and calls addBankVersions for
 * each one. For tenants that TenantService reports as JDY, only versions flagged to show in JDY
 * are included. Function items are copied property by property into BankFunInfo by convert.
 */
package kd.ebg.aqap.business.other;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import kd.ebg.aqap.common.entity.biz.BankDetail;
import kd.ebg.aqap.common.entity.biz.BankFunInfo;
import kd.ebg.aqap.common.entity.biz.listbank.ListBankRequest;
import kd.ebg.aqap.common.entity.biz.listbank.ListBankResponse;
import kd.ebg.aqap.common.entity.biz.listbank.ListBankResponseBody;
import kd.ebg.aqap.common.framework.frame.Bank;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.frame.BankVersion;
import kd.ebg.aqap.common.framework.properties.BankPropertyFunItem;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.framework.service.tenant.TenantService;
import kd.ebg.egf.common.utils.collect.CollectionUtil;

import org.springframework.beans.BeanUtils;

public class ListBankMethod implements EBServiceMethod<ListBankRequest, ListBankResponse> {
    /**
     * This is instance state, not injected: it is looked up from the Spring context again at the
     * start of every request.
     */
    private TenantService tenantService;

    public boolean needCheckAccNo() {
        return false;
    }

    public String bizName() {
        return "listBank";
    }

    @Override
    public ListBankResponse executeClientRequest(ListBankRequest request, EBContext context) {
        tenantService = (TenantService) SpringContextUtil.getBean(TenantService.class);

        ListBankResponse response = new ListBankResponse();
        ListBankResponseBody responseBody = new ListBankResponseBody();
        response.setBody(responseBody);

        Collection<Bank> banks = BankBundleManager.getInstance().getBanks();
        List<BankDetail> bankDetails = new ArrayList<>(1);
        banks.stream()
                .forEach(b -> {
                    // isJDY is evaluated once per bank, using the custom ID from the request
                    // header rather than the context.
                    addBankVersions(bankDetails, b, tenantService.isJDY(request.getHeader().getCustomId()));
                });
        responseBody.setDetails(bankDetails);
        // Sorts the collected details in place, ascending by version ID in natural string order.
        bankDetails.sort(Comparator.comparing(BankDetail::getBankVersionID));

        return response;
    }

    /**
     * Appends one detail per admitted version; the alias and the short name both carry the bank's
     * short name.
     */
    private static void addBankVersions(List<BankDetail> bankDetails, Bank bank, boolean isJDY) {
        for (BankVersion bankVersion : bank.getBankVersions()) {
            // For tenants that are not JDY, every version passes.
            if (isJDY) {
                // JDY 租户只返回允许在 JDY 展示的银行版本
                if (!(isJDY && bankVersion.isShowInJdy())) {
                    continue;
                }
            }

            BankDetail detail = new BankDetail();
            detail.setBankName(bank.getBankName());
            detail.setBankVersionName(bankVersion.getBankVersionName());
            detail.setBankVersionID(bankVersion.getBankVersionID());
            detail.setBankShortName(bank.getBankShortName());
            detail.setAlias(bank.getBankShortName());
            detail.setBankFunInfos(convert(bankVersion.getBankPropertyFunItems()));
            bankDetails.add(detail);
        }
    }

    /**
     * Spring's BeanUtils.copyProperties copies each item's readable properties to BankFunInfo's
     * writable ones that have the same name and a compatible type. Null or empty input gives an
     * empty, mutable list.
     */
    static List<BankFunInfo> convert(List<BankPropertyFunItem> bankPropertyFunItems) {
        List<BankFunInfo> result = new ArrayList<>(1);
        if (CollectionUtil.isNotEmpty(bankPropertyFunItems)) {
            bankPropertyFunItems.forEach(b -> {
                BankFunInfo bankFunInfo = new BankFunInfo();
                BeanUtils.copyProperties(b, bankFunInfo);
                result.add(bankFunInfo);
            });
        }
        return result;
    }
}
